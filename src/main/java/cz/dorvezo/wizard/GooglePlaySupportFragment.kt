/*
 * Wizard step shown only when Google Play services are unavailable, letting the user choose the
 * incoming calls mode. When the view is created, it reads the stored mode from the shared
 * GuiContext and preselects the matching radio button. Each later selection is written straight
 * back, so onAgree has nothing to save.
 */
package cz.dorvezo.wizard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.dorvezo.content.GuiContext
import cz.dorvezo.gui.databinding.WizardGooglePlayFragmentBinding
import cz.dorvezo.util.isGooglePlayServicesAvailable
import cz.dorvezo.wizard.fragment.WizardFragment

/**
 * Wizard step shown when Google Play services are unavailable; lets the user choose the incoming calls mode.
 */
class GooglePlaySupportFragment : WizardFragment() {
    override val hiveID: String
        get() = "google_play"

    override fun shouldBeShown(): Boolean {
        return !isGooglePlayServicesAvailable()
    }

    override fun onAgree(): Boolean {
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        GuiContext.instance().ensureICMInValidState()

        val mode = GuiContext.instance().incomingCallsMode.get()

        val binding = WizardGooglePlayFragmentBinding.inflate(inflater, container, false)

        // Any stored value other than "off" selects the standard button, so "keepAwake" and any
        // unknown value look the same.
        binding.callModeRadioGroup.check(when (mode) {
            "off" -> binding.radioButtonOff.id
            "keepAwake" -> binding.radioButtonStandard.id
            else -> binding.radioButtonStandard.id
        })

        // Only the two known buttons change the stored mode; any other checked id leaves it as it
        // is.
        binding.callModeRadioGroup.setOnCheckedChangeListener { _, checkedId: Int ->
            when (checkedId) {
                binding.radioButtonStandard.id -> setIncomingCallMode("keepAwake")
                binding.radioButtonOff.id -> setIncomingCallMode("off")
            }
        }

        return binding.root
    }

    /**
     * Saves the chosen incoming calls mode
     */
    private fun setIncomingCallMode(mode: String) = GuiContext.instance().incomingCallsMode.set(mode)
}
