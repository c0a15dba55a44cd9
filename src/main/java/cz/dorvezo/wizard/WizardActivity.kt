/*
 * Runs account setup in two phases: first a searchable, refreshable provider list, then a chain of
 * step fragments. A presenter loads the providers, and both its LiveData updates and each search
 * edit re-filter the shown list. Picking a provider or either new-account button hides the list
 * and search field and calls showNextStep. showNextStep walks the step factories in order and
 * skips any step whose shouldBeShown is false. The Next button advances only when the current
 * step's onAgree returns true, and the activity finishes once no steps remain.
 */
package cz.dorvezo.wizard

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import cz.dorvezo.app.Activity
import cz.dorvezo.forms.activity.mvxview.ProviderListPresenter
import cz.dorvezo.forms.activity.mvxview.ProviderListViewMvx
import cz.dorvezo.forms.activity.mvxview.ProviderListViewMvxImpl
import cz.dorvezo.gui.R
import cz.dorvezo.wizard.fragment.WizardFragment

/**
 * The account wizard: the provider list first; once an account is chosen, each wizard step that
 * should be shown, one after another, until the last one is agreed to.
 */
class WizardActivity : Activity(), ProviderListViewMvx.Listener {

    private lateinit var presenter: ProviderListPresenter
    private lateinit var providerListView: ProviderListViewMvx
    private lateinit var search: EditText
    private lateinit var next: Button

    /**
     * These are factories rather than instances, so each step fragment is created, and asked
     * shouldBeShown, only when the wizard reaches it.
     */
    private val steps: List<() -> WizardFragment> = listOf(::GooglePlaySupportFragment)
    /**
     * -1 means the provider list is still shown. showNextStep pre-increments, so the first step it
     * checks is index 0.
     */
    private var stepIndex = -1
    /**
     * Null until showNextStep shows a step; that is also where the Next button is made visible.
     */
    private var currentStep: WizardFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wizard_activity)
        search = findViewById<EditText>(R.id.wizard_search)!!
        next = findViewById<Button>(R.id.wizard_next)!!

        providerListView = ProviderListViewMvxImpl(layoutInflater)
        findViewById<ViewGroup>(R.id.wizard_providers)!!.addView(providerListView.rootView)
        providerListView.registerListener(this)

        presenter = ProviderListPresenter(this)
        presenter.providerList.observe(this) { showProviders() }
        presenter.loadingProgress.observe(this) { providerListView.showLoadingProviders(it) }
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = showProviders()
        })
        next.setOnClickListener {
            // A step whose onAgree returns false stays on screen.
            if (currentStep!!.onAgree()) {
                showNextStep()
            }
        }
        presenter.loadProviders()
    }

    private fun showProviders() {
        providerListView.showProviders(presenter.searchProviders(search.text.toString()))
    }

    override fun onProvidersRefreshRequested() {
        presenter.loadProviders()
    }

    override fun onProviderSelected(provider: ProviderListViewMvx.ProviderItem) {
        showNextStep()
    }

    override fun onNewGsmAccountClicked() {
        showNextStep()
    }

    override fun onNewSipAccountClicked() {
        showNextStep()
    }

    /**
     * Shows the next step that should be shown, or ends the wizard when none is left.
     */
    private fun showNextStep() {
        search.visibility = View.GONE
        findViewById<View>(R.id.wizard_providers)!!.visibility = View.GONE
        // With the single step listed, if it declines, stepIndex becomes 1, the loop ends, and the
        // activity finishes without ever showing a step.
        while (++stepIndex < steps.size) {
            val step = steps[stepIndex]()
            if (step.shouldBeShown()) {
                currentStep = step
                findViewById<View>(R.id.wizard_step)!!.visibility = View.VISIBLE
                next.visibility = View.VISIBLE
                // commitNow attaches the step synchronously, tagged with its hiveID, and replaces
                // any earlier step in the container.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.wizard_step, step, step.hiveID)
                    .commitNow()
                return
            }
        }
        // This is also reached on any later call, because stepIndex only grows.
        finish()
    }
}
