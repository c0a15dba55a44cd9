/*
 * Shows a Chime account's settings and its calendar choice by connecting a view object, a
 * presenter and a calendar picker dialog. onCreateView builds all three and registers this
 * fragment as the listener of the view and the presenter. onViewCreated then observes the
 * presenter's account and calendar-state LiveData to fill the view. The fragment also acts as the
 * picker's data source, loading calendars from the presenter into the dialog. On destroy, the
 * view's current selections become an update list that is sent to the parent
 * MeetingActionInterface only when it is not empty.
 */
package cz.dorvezo.softphone.chime.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.viewbinding.ViewBinding
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeSelectCalendraItemBinding
import cz.dorvezo.softphone.app.HomeFragment
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendar
import cz.dorvezo.softphone.chime.calendar.providers.CalendarsStateInfo
import cz.dorvezo.softphone.chime.data.ChimeAccount
import cz.dorvezo.softphone.chime.interfaces.ClientFragment
import cz.dorvezo.softphone.chime.interfaces.MeetingActionInterface
import cz.dorvezo.softphone.chime.mvxview.ChimeSettingsFragmentViewMvx
import cz.dorvezo.softphone.chime.mvxview.ChimeSettingsFragmentViewMvxImpl
import cz.dorvezo.softphone.chime.mvxview.ChimeSettingsPresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChimeSettingsFragment : HomeFragment(), ChimeSettingsPresenter.Listener,
    ChimeSettingsFragmentViewMvx.Listener, ClientFragment<MeetingActionInterface>, ListItemPickerDialog.DialogInterface<ChimeCalendar> {

    private lateinit var chimeSettingsFragmentViewMvx: ChimeSettingsFragmentViewMvx
    private lateinit var chimeSettingsFragmentPresenter: ChimeSettingsPresenter
    private lateinit var calendarSelectionPicker: ListItemPickerDialog<ChimeCalendar>
    /**
     * Main-dispatcher scope that runs the view updates triggered by calendar-state changes.
     */
    private val mainDispatcher = CoroutineScope(Dispatchers.Main)


    override fun getSoftInputMode(): Int {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
    }
    override fun getParentInterface(): MeetingActionInterface? {
        return getParentInterface(MeetingActionInterface::class.java, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Paired with the onDeselected calls in onDestroy and goBack.
        onSelected()
        chimeSettingsFragmentViewMvx = ChimeSettingsFragmentViewMvxImpl(inflater, container)
        chimeSettingsFragmentViewMvx.registerListener(this)
        chimeSettingsFragmentPresenter = ChimeSettingsPresenter(this)
        chimeSettingsFragmentPresenter.registerListener(this)

        // The picker needs this fragment as its data source, which it gets through the
        // ListItemPickerDialog.DialogInterface methods below.
        calendarSelectionPicker = ListItemPickerDialog()
        calendarSelectionPicker.setTitle(AndroidUtil.getString(R.string.chime_meeting_schedule_event_select_calendar_hint))

        return chimeSettingsFragmentViewMvx.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The loading state stays on until the first account value arrives, because
        // updateAccountData is what switches it off.
        chimeSettingsFragmentViewMvx.showLoadingData(true)
        chimeSettingsFragmentPresenter.userAccount.observe(viewLifecycleOwner) {
            updateAccountData(it)
        }
        chimeSettingsFragmentPresenter.calendarsInfo.observe(viewLifecycleOwner) {
            updateCalendarData(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onDeselected()
        // Both lateinit fields read in reportChanges are set in onCreateView.
        reportChanges()
    }

    private fun reportChanges() {
        // If no account has been loaded yet, the method returns and nothing is reported.
        val currentUserAccount = chimeSettingsFragmentPresenter.userAccount.value ?: return
        val updateList = chimeSettingsFragmentPresenter.processUserData(chimeSettingsFragmentViewMvx.getSelectedData())
        // The account's id and version go with the changes, and a request is sent only when the
        // presenter found at least one change.
        if(updateList.isNotEmpty()) {
            getParentInterface()?.onAccountUpdateRequest(
                currentUserAccount.id, currentUserAccount.version, updateList
            )
        }
    }

    private fun updateAccountData(chimeAccount: ChimeAccount) {
        chimeSettingsFragmentViewMvx.showLoadingData(false)
        // The fourth CloudUserData field is passed as null here, and the other fields are copied
        // from the account.
        chimeSettingsFragmentViewMvx.displayUserData(ChimeSettingsFragmentViewMvx.CloudUserData(
            chimeAccount.cloudUsername, chimeAccount.id, chimeAccount.displayName,
            null, chimeAccount.joinAsMuted
        ))
    }

    private fun updateCalendarData(calendarState: CalendarsStateInfo) {
        mainDispatcher.launch {
            // Selection is first disabled, with the sync flag passed along, and is only re-enabled
            // after the stored calendar is restored when every calendar is available.
            chimeSettingsFragmentViewMvx.updateCalendarSelectDisplay(false, calendarState.isAnySync)
            if (calendarState.isAllAvailable) {
                chimeSettingsFragmentPresenter.getStoredCalendar()?.let {
                    chimeSettingsFragmentViewMvx.setCalendarSelected(it)
                }
                chimeSettingsFragmentViewMvx.updateCalendarSelectDisplay(true)
            }

            // A picker that already holds items is reloaded so its list matches the new calendar
            // state.
            if (calendarSelectionPicker.hasItems()) {
                onRequestNextPage()
            }
            chimeSettingsFragmentViewMvx.showCalendarsToSignIn(chimeSettingsFragmentPresenter.getCalendarsToSignIn())
        }
    }
    /**
     * Calendar selection
     */
    override fun isNextPageAvailable() : Boolean {
        // The picker asks for a page only while it is empty, so the whole calendar list arrives in
        // one load.
        return !calendarSelectionPicker.hasItems()
    }

    override fun onRequestNextPage() {
        // The presenter's result replaces the picker's list instead of being appended to it.
        chimeSettingsFragmentPresenter.getUserCalendars { calendarList ->
            calendarSelectionPicker.refreshList(calendarList)
        }
    }

    override fun getItemBinding(context: Context, parent: ViewGroup): ViewBinding {
        return ChimeSelectCalendraItemBinding.inflate(LayoutInflater.from(context), parent, false)
    }

    override fun onBindItemHolder(
        itemHolder: ListItemPickerDialog.ListItemPickerHolder,
        item: ChimeCalendar
    ) {
        val binding = itemHolder.getItemBinding()
        // Only bindings created by getItemBinding are filled, and any other binding type is left
        // untouched.
        if(binding is ChimeSelectCalendraItemBinding) {
            binding.calendarName.setText(item.name)
            binding.calendarEmail.setText(item.ownerAccount)
        }
    }

    override fun onItemSelected(item: ChimeCalendar) {
        // This only updates the view, and the choice reaches the parent later through
        // getSelectedData in reportChanges.
        chimeSettingsFragmentViewMvx.setCalendarSelected(item)
    }

    override fun onCalendarSelectClicked() {
        calendarSelectionPicker.show(childFragmentManager, "ListItemPickerDialog")
    }

    override fun onCalendarSignInClicked(data: ChimeSettingsFragmentViewMvx.CalendarSignInData) {
        // A signed-in calendar type is signed out and any other type is signed in, so the else-if
        // branch behaves like a plain else.
        if (data.isSignedIn) {
            chimeSettingsFragmentPresenter.signOutCalendar(data.calendarType)
        } else if (!data.isSignedIn) {
            chimeSettingsFragmentPresenter.signInCalendar(data.calendarType)
        }
    }

    /**
     * Tells the parent to cancel without calling reportChanges.
     */
    private fun goBack() {
        onDeselected()
        getParentInterface()?.onCancelClicked()
    }
}
