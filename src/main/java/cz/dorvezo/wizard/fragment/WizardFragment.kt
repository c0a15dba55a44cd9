package cz.dorvezo.wizard.fragment

import cz.dorvezo.app.Fragment

/**
 * One step of the account wizard: shown only when [shouldBeShown] says so, left for the next step
 * when [onAgree] returns true.
 */
abstract class WizardFragment : Fragment() {
    /** Names the step; the wizard tags the step's fragment with it. */
    abstract val hiveID: String

    /**
     * False makes the wizard skip this step without adding it.
     */
    abstract fun shouldBeShown(): Boolean

    /**
     * False keeps the user on this step.
     */
    abstract fun onAgree(): Boolean
}
