package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.ObservableViewMvx

/** The meeting room's details: id, password, PIN and dial-in numbers. */
interface MeetingInfoFragmentViewMvx : ObservableViewMvx<MeetingInfoFragmentViewMvx.Listener> {

    /**
     * Copy clicks pass the row's shown text itself.
     */
    interface Listener {
        /** The text of the row whose copy icon was clicked. */
        fun onIconClicked(text: String)
        fun onCancelClicked()
    }
}
