package cz.dorvezo.softphone.chime.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.dorvezo.app.Fragment
import cz.dorvezo.softphone.chime.data.ChimeScheduleMeetingData
import cz.dorvezo.softphone.chime.interfaces.ClientFragment
import cz.dorvezo.softphone.chime.mvxview.MeetingConfirmFragmentViewMvx
import cz.dorvezo.softphone.chime.mvxview.MeetingConfirmFragmentViewMvxImpl

/**
 * The second step of scheduling: the title and description of the meeting in the room and at
 * the time chosen in the first step (argument "meeting_schedule_data").
 */
class MeetingConfirmFragment : Fragment(), MeetingConfirmFragmentViewMvx.Listener,
    ClientFragment<MeetingConfirmFragment.MeetingConfirmInterface> {

    /**
     * Both callbacks get the first step's data with the title and description as entered, so
     * cancel also hands back the user's text.
     */
    interface MeetingConfirmInterface {
        fun onConfirmMeetingCompleted(data: ChimeScheduleMeetingData)

        fun onConfirmMeetingCancel(data: ChimeScheduleMeetingData)
    }

    private lateinit var viewMvx: MeetingConfirmFragmentViewMvx
    private lateinit var data: ChimeScheduleMeetingData

    /**
     * Searches the parent fragments and then the activity. With no match, both buttons do nothing.
     */
    override fun getParentInterface(): MeetingConfirmInterface? {
        return getParentInterface(MeetingConfirmInterface::class.java, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The argument is required, and a missing one throws here.
        data = requireArguments().getParcelable("meeting_schedule_data")!!
        viewMvx = MeetingConfirmFragmentViewMvxImpl(inflater, container)
        viewMvx.registerListener(this)
        viewMvx.showSelectedData(data)
        return viewMvx.rootView
    }

    /** The view gives the title and description; the room and the time come from the first step. */
    private fun selectedData() = viewMvx.getSelectedData().let {
        data.copy(eventTitle = it.eventTitle, userDescription = it.userDescription)
    }

    override fun onCancelClicked() {
        getParentInterface()?.onConfirmMeetingCancel(selectedData())
    }

    override fun onNextClicked() {
        getParentInterface()?.onConfirmMeetingCompleted(selectedData())
    }
}
