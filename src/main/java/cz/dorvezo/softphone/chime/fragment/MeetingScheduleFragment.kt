/*
 * Lets the user schedule a meeting by choosing a room and confirming the data held in the view.
 * The fragment also serves as the data source for a ListItemPickerDialog. It pages rooms through
 * the presenter, whose LiveData feeds the picker's list, and it builds and binds each row and
 * takes the chosen room. Data passed in the arguments fills the form in advance. Back, cancel and
 * next never navigate by themselves; each one reports to the parent through
 * MeetingScheduleInterface, whose calls are skipped if no parent implements it.
 */
package cz.dorvezo.softphone.chime.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.viewbinding.ViewBinding
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.app.Fragment
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeSelectRoomItemBinding
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom
import cz.dorvezo.softphone.chime.data.ChimeScheduleMeetingData
import cz.dorvezo.softphone.chime.interfaces.ClientFragment
import cz.dorvezo.softphone.chime.mvxview.MeetingScheduleFragmentPresenter
import cz.dorvezo.softphone.chime.mvxview.MeetingScheduleFragmentViewMvx
import cz.dorvezo.softphone.chime.mvxview.MeetingScheduleFragmentViewMvxImpl

class MeetingScheduleFragment : Fragment(), MeetingScheduleFragmentViewMvx.Listener,
    MeetingScheduleFragmentPresenter.Listener,
    ClientFragment<MeetingScheduleFragment.MeetingScheduleInterface>,
    ListItemPickerDialog.DialogInterface<ChimeMeetingRoom> {

    interface MeetingScheduleInterface {
        fun onScheduleMeetingCompleted(data: ChimeScheduleMeetingData)

        fun onScheduleMeetingCancel()
    }

    private lateinit var viewMvx: MeetingScheduleFragmentViewMvx
    private lateinit var presenter: MeetingScheduleFragmentPresenter
    /**
     * A new picker is created with each view in onCreateView.
     */
    private lateinit var roomSelectionPicker: ListItemPickerDialog<ChimeMeetingRoom>

    override fun getParentInterface(): MeetingScheduleInterface? {
        return getParentInterface(MeetingScheduleInterface::class.java, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewMvx = MeetingScheduleFragmentViewMvxImpl(inflater, container)
        viewMvx.registerListener(this)
        presenter = MeetingScheduleFragmentPresenter()
        presenter.registerListener(this)
        roomSelectionPicker = ListItemPickerDialog()
        roomSelectionPicker.setTitle(AndroidUtil.getString(R.string.chime_meeting_schedule_event_select_room_hint))
        // Each emission replaces the picker's list, so pages fetched through onRequestNextPage
        // show up here.
        presenter.getRoomsSelectionData().observe(viewLifecycleOwner) {
            roomSelectionPicker.refreshList(it)
        }
        // Filled in only when the arguments hold a parcel under this key; otherwise the form
        // starts empty.
        arguments?.getParcelable<ChimeScheduleMeetingData>("meeting_schedule_data")
            ?.let {
                viewMvx.showSelectedData(it)
        }

        // The callback is enabled and tied to the view's lifecycle, so while the view exists,
        // system back does not pop anything itself. The parent is asked to cancel instead.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    goBack()
                }
            })

        return viewMvx.rootView
    }

    /**
     * The picker asks this before it loads more rooms; the answer depends entirely on the
     * presenter.
     */
    override fun isNextPageAvailable(): Boolean {
        return presenter.isRoomsSelectionDataAvailable()
    }

    override fun onRequestNextPage() {
        presenter.fetchRoomsSelectionData()
    }

    override fun getItemBinding(
        context: Context,
        parent: ViewGroup
    ): ViewBinding {
        return ChimeSelectRoomItemBinding.inflate(LayoutInflater.from(context), parent, false)
    }

    override fun onBindItemHolder(
        itemHolder: ListItemPickerDialog.ListItemPickerHolder,
        item: ChimeMeetingRoom
    ) {
        val itemBinding = itemHolder.getItemBinding()
        // The guard skips binding for any binding type other than the one getItemBinding creates.
        if (itemBinding is ChimeSelectRoomItemBinding) {
            // A room with no name shows only its id; for example, id 42 appears as "42". A room
            // named "Board" shows "Board" above "42".
            if (item.name.isNullOrEmpty()) {
                itemBinding.mainTextView.text = item.id.toString()
                itemBinding.secondaryTextView.visibility = View.GONE
            } else {
                itemBinding.mainTextView.text = item.name
                itemBinding.secondaryTextView.text = item.id.toString()
                itemBinding.secondaryTextView.visibility = View.VISIBLE
            }
        }
    }

    override fun onItemSelected(item: ChimeMeetingRoom) {
        viewMvx.setRoomSelected(item)
    }

    private fun goBack() {
        getParentInterface()?.onScheduleMeetingCancel()
    }

    override fun onCancelClicked() {
        goBack()
    }

    override fun onSelectRoomsClicked() {
        roomSelectionPicker.show(childFragmentManager, "ListItemPickerDialog")
    }

    override fun onNextClicked() {
        // If the view has no complete selection, the tap does nothing and shows no message.
        viewMvx.getSelectedData()?.let {
            getParentInterface()?.onScheduleMeetingCompleted(it)
        }
    }

    override fun onError(message: String) {
        // Errors are not shown to the user
    }
}
