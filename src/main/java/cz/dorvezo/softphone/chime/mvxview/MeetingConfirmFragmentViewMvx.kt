package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.ObservableViewMvx
import cz.dorvezo.softphone.chime.data.ChimeScheduleMeetingData

/**
 * The second step of scheduling: the meeting's title and description.
 */
interface MeetingConfirmFragmentViewMvx : ObservableViewMvx<MeetingConfirmFragmentViewMvx.Listener> {

    interface Listener {
        fun onCancelClicked()
        fun onNextClicked()
    }

    fun getSelectedData(): ChimeScheduleMeetingData

    fun showSelectedData(data: ChimeScheduleMeetingData)
}
