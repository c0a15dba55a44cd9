/*
 * Builds the chime settings screen from its view binding and passes user actions to listeners.
 * Setup creates a list of calendar sign-in entries whose clicks are forwarded to listeners, and it
 * registers for clicks on the display name and calendar select fields. displayUserData fills the
 * fields. getSelectedData reads them back together with the calendar chosen through
 * setCalendarSelected. updateCalendarSelectDisplay sets the calendar picker's enabled and pending
 * states, and showLoadingData swaps the whole form with a progress indicator.
 */
package cz.dorvezo.softphone.chime.mvxview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import cz.dorvezo.common.viewmvx.BaseObservableViewMvx
import cz.dorvezo.gui.softphone.databinding.ChimeSettingsBinding
import cz.dorvezo.softphone.chime.adapter.CalendarsSignInAdapter
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendar
import cz.dorvezo.softphone.chime.widget.ChimeEditText

class ChimeSettingsFragmentViewMvxImpl(
    inflater: LayoutInflater,
    container: ViewGroup?
) : BaseObservableViewMvx<ChimeSettingsFragmentViewMvx.Listener>(),
    ChimeSettingsFragmentViewMvx, ChimeEditText.Listener {
    private val chimeSettingsBinding: ChimeSettingsBinding
    /**
     * Null until setCalendarSelected is called; getSelectedData returns it as it is, so the caller
     * may get no calendar.
     */
    private var selectedCalendar: ChimeCalendar? = null
    private var calendarsSignInAdapter: CalendarsSignInAdapter

    init {
        chimeSettingsBinding = ChimeSettingsBinding.inflate(inflater, container, false)
        // The root view must be set before the apply block, because the block takes its context
        // from it.
        rootView = chimeSettingsBinding.root
        rootView.apply {
            // Each click on a sign-in entry passes that entry's data to every listener.
            calendarsSignInAdapter = CalendarsSignInAdapter(context) { data ->
                listeners.forEach { it.onCalendarSignInClicked(data) }
            }
            chimeSettingsBinding.calendarAccountsView.also {
                it.adapter = calendarsSignInAdapter
                it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            }
        }

        // This view listens to both fields, but onTextClicked reacts only to the calendar select
        // field, so clicks on the display name do nothing.
        chimeSettingsBinding.settingsDisplayNameView.setListener(this)
        chimeSettingsBinding.settingsCalendarSelectView.setListener(this)
    }

    override fun onTextClicked(editText: ChimeEditText) {
        if (editText == chimeSettingsBinding.settingsCalendarSelectView) {
            listeners.forEach { it.onCalendarSelectClicked() }
        }
    }


    override fun displayUserData(data: ChimeSettingsFragmentViewMvx.CloudUserData) {
        // All three fields are cleared first so that an empty value leaves its field blank instead
        // of keeping the previous text.
        chimeSettingsBinding.settingsDisplayNameView.clear()
        chimeSettingsBinding.settingsCloudUsernameView.clear()
        chimeSettingsBinding.settingsCloudIdView.clear()
        chimeSettingsBinding.joinAsMuted.isChecked = data.isJoinAsMuted
        if (data.cloudUserName.isNotEmpty()) {
            chimeSettingsBinding.settingsCloudUsernameView.setText(data.cloudUserName)
        }
        if (data.cloudUserId.isNotEmpty()) {
            chimeSettingsBinding.settingsCloudIdView.setText(data.cloudUserId)
        }
        if (data.userDisplayName.isNotEmpty()) {
            chimeSettingsBinding.settingsDisplayNameView.setText(data.userDisplayName)
        }
    }

    /**
     * The fields are passed in the order username, cloud id, display name, calendar, muted; the
     * calendar comes from setCalendarSelected, not from the field text.
     */
    override fun getSelectedData(): ChimeSettingsFragmentViewMvx.CloudUserData {
        return ChimeSettingsFragmentViewMvx.CloudUserData(
            chimeSettingsBinding.settingsCloudUsernameView.getText(),
            chimeSettingsBinding.settingsCloudIdView.getText(),
            chimeSettingsBinding.settingsDisplayNameView.getText(),
            selectedCalendar,
            chimeSettingsBinding.joinAsMuted.isChecked
        )
    }

    override fun setCalendarSelected(calendar: ChimeCalendar) {
        selectedCalendar = calendar
        chimeSettingsBinding.settingsCalendarSelectView.setText(calendar.name)
    }

    override fun updateCalendarSelectDisplay(enable: Boolean, pending: Boolean) {
        chimeSettingsBinding.settingsCalendarSelectView.apply {
            alpha = if (enable) 1f else 0.5f
            // Disabling removes the click listener so taps do nothing; the qualified `this` is
            // needed because a plain `this` here would mean the edit text.
            setListener(if (enable) this@ChimeSettingsFragmentViewMvxImpl else null)
            // While pending, the icon is hidden and the progress view below is shown in its place.
            showIconView(!pending)
        }
        chimeSettingsBinding.settingsCalendarSelectViewProgress.visibility =
            if (pending) View.VISIBLE else View.GONE
    }

    override fun showCalendarsToSignIn(calendars: Collection<ChimeSettingsFragmentViewMvx.CalendarSignInData>) {
        calendarsSignInAdapter.refreshData(calendars)
    }

    override fun showLoadingData(loading: Boolean) {
        // Exactly one of the progress view and the fields layout is visible at any time.
        chimeSettingsBinding.settingsInitProgress.visibility =
            if (loading) View.VISIBLE else View.GONE
        chimeSettingsBinding.settingsFieldsLayout.visibility =
            if (loading) View.GONE else View.VISIBLE
    }
}
