/*
 * Downloads the provider list as XML off the main thread, turns each valid "account" element into
 * a ProviderItem and publishes the result and a loading flag through LiveData. The loading flag
 * doubles as the guard against overlapping loads, so loadProviders keeps it true for the whole run
 * and clears it on the main thread when the coroutine ends. searchProviders only filters whatever
 * list was last published, so it returns an empty list until a load succeeds.
 */
package cz.dorvezo.forms.activity.mvxview

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope

import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.ali.Log
import cz.dorvezo.ali.Xml
import cz.dorvezo.common.viewmvx.BaseObservablePresenterMvx
import cz.dorvezo.content.GuiContext
import cz.dorvezo.forms.activity.mvxview.ProviderListViewMvx.ProviderItem
import cz.dorvezo.gui.R
import cz.dorvezo.util.LocaleUtil
import cz.dorvezo.util.ProviderContentDownloader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProviderListPresenter(lifecycleOwner: LifecycleOwner) :
    BaseObservablePresenterMvx<ProviderListPresenter.Listener>(lifecycleOwner) {

    interface Listener

    companion object {
        private val LOG = Log(ProviderListPresenter::class.java)
    }

    private val loadingScope: LifecycleCoroutineScope

    private val providerLoader: ProviderContentDownloader

    private val providerListData: MutableLiveData<List<ProviderItem>> = MutableLiveData(emptyList())
    val providerList: LiveData<List<ProviderItem>>
        get() = providerListData

    private val loadingProgressData: MutableLiveData<Boolean> = MutableLiveData(false)
    val loadingProgress: LiveData<Boolean>
        get() = loadingProgressData

    init {
        // The URL is read once here, so a later change to providerListUrl does not reach this
        // presenter's downloader.
        providerLoader = ProviderContentDownloader(GuiContext.instance().providerListUrl.get(), GuiContext.instance().userAgent)
        loadingScope = lifecycleOwner.lifecycleScope
    }

    fun searchProviders(queryString: String?): List<ProviderItem> {
        if (queryString.isNullOrEmpty()) {
            // The list LiveData starts as an empty list and is only ever set to non-null lists, so
            // the value is present here.
            return providerList.value!!
        }

        // Both sides are lowercased with the same locale and compared as substrings, so the query
        // "tel" matches the title "Hotel Net".
        return providerList.value!!.filter {
            it.title.lowercase(LocaleUtil.getDefaultFormatLocale())
                .contains(
                    queryString.lowercase(
                        LocaleUtil.getDefaultFormatLocale()
                    )
                )
        }
    }

    fun loadProviders() {
        // A second call while a download is still running returns at once instead of starting a
        // parallel load.
        if (isLoadingProviders) {
            return
        }

        // Set before launching so that the guard above already sees true on any call made before
        // the coroutine runs.
        loadingProgressData.value = true

        loadingScope.launch {
            val providerItems = loadProvidersInternal()
            // The coroutine resumes on the lifecycle scope's main dispatcher, so the LiveData
            // values can be set directly; on failure the previously shown list stays in place.
            loadingProgressData.value = false
            if (providerItems != null) {
                providerListData.value = providerItems
            } else {
                AndroidUtil.toast(true, R.string.can_not_read_providers)
            }
        }
    }

    private suspend fun loadProvidersInternal(): List<ProviderItem>? {
        // Network download and parsing run on the IO dispatcher, away from the main thread.
        return withContext(Dispatchers.IO) {
            val providerList = ArrayList<ProviderItem>()
            // A failed download yields null, which the caller turns into an error toast rather
            // than an empty list.
            val xml = providerLoader.downloadXml() ?: return@withContext null

            for (child in xml.children) {
                if (child.name != "account") {
                    continue
                }
                try {
                    val item = parseProvider(child)
                    providerList.add(item)
                } catch (e: IllegalArgumentException) {
                    LOG.error("Error getting provider : %s", e.message)
                }
            }

            return@withContext providerList
        }
    }

    private val isLoadingProviders: Boolean
        get() = loadingProgress.value == true

    /**
     * Each require throws IllegalArgumentException, which the parsing loop catches; the whole
     * element's text is kept as the item's xml.
     */
    private fun parseProvider(provider: Xml): ProviderItem {
        val title = provider.getChildValue("title")
        require(title != null) { "missing provider title" }
        val icon = provider.getChildValue("icon")
        require(icon != null) { "missing provider icon" }
        val json = provider.getChildValue("json")
        require(json != null) { "missing provider json" }
        return ProviderItem(title, icon, provider.toString(), json)
    }
}
