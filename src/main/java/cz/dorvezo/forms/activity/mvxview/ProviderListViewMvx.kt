/*
 * Contract between the provider list screen and its presenter: the view reports refresh, selection
 * and new-account taps to listeners and is driven with provider items and a loading flag.
 */
package cz.dorvezo.forms.activity.mvxview

import cz.dorvezo.common.viewmvx.ObservableViewMvx

interface ProviderListViewMvx : ObservableViewMvx<ProviderListViewMvx.Listener> {
    interface Listener {
        fun onProvidersRefreshRequested()

        fun onProviderSelected(provider: ProviderItem)

        fun onNewGsmAccountClicked()

        fun onNewSipAccountClicked()
    }

    fun showProviders(providers: Collection<ProviderItem>)

    fun showLoadingProviders(show: Boolean)

    /**
     * One provider entry: its title, icon URL, its XML element as text, and its json value.
     */
    data class ProviderItem(
        val title: String,
        val iconUrl: String,
        val xml: String,
        val json: String,
    )
}
