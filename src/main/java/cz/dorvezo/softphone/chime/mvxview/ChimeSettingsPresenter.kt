/*
 * Wraps a calendar provider made for the lifecycle owner, a private "calendar" preferences file,
 * and a LiveData holding the meetings account, which the init block requests once. The fragment
 * observes userAccount and calendarsInfo. processUserData turns the user's edits into FieldChange
 * entries, and getStoredCalendar picks the meetings' calendar. Sign-in and sign-out calls go
 * straight to the provider.
 */
package cz.dorvezo.softphone.chime.mvxview

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.common.viewmvx.BaseObservablePresenterMvx
import cz.dorvezo.softphone.chime.calendar.ChimeCalendarProvider
import cz.dorvezo.softphone.chime.calendar.ChimeCalendarProviders
import cz.dorvezo.softphone.chime.calendar.data.CalendarType
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendar
import cz.dorvezo.softphone.chime.calendar.providers.CalendarsStateInfo
import cz.dorvezo.softphone.chime.data.ChimeAccount
import cz.dorvezo.softphone.chime.data.FieldChange
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler
import org.json.JSONObject

/**
 * The meetings settings: the meetings account, the calendars and the meetings' calendar, kept
 * under "calendar_key" as the calendar's owner account.
 */
class ChimeSettingsPresenter(owner: LifecycleOwner) :
    BaseObservablePresenterMvx<ChimeSettingsPresenter.Listener>(owner) {

    /**
     * Empty: the presenter declares nothing to notify.
     */
    interface Listener

    private val calendarProvider: ChimeCalendarProvider = ChimeCalendarProviders.createProviderInterface(owner)
    private val preferences: SharedPreferences =
        AndroidUtil.getApplicationContext().getSharedPreferences("calendar", Context.MODE_PRIVATE)
    /**
     * Stays without a value if the request fails or returns no account.
     */
    private val account = MutableLiveData<ChimeAccount>()

    init {
        // Only a successful result that carries an account sets the value; a failure leaves it
        // unset.
        ChimeMeetingHandler.getInstance().getAccount { account, statusInfo ->
            if (statusInfo.success && account != null) this.account.value = account
        }
    }

    val userAccount: LiveData<ChimeAccount>
        get() = account

    val calendarsInfo: LiveData<CalendarsStateInfo>
        get() = calendarProvider.getCalendarsInfo()

    /**
     * The account's fields that the user changed, as JSON values; a chosen calendar becomes the
     * meetings' calendar.
     */
    fun processUserData(data: ChimeSettingsFragmentViewMvx.CloudUserData): List<FieldChange> {
        // The calendar is stored before the account check, so the choice is kept even while the
        // account is not loaded.
        data.calendar?.let { calendar ->
            preferences.edit().putString("calendar_key", calendar.ownerAccount).apply()
        }
        // With no loaded account there is nothing to compare against, so the result is empty.
        val current = account.value ?: return emptyList()
        val changes = mutableListOf<FieldChange>()
        if (data.userDisplayName != current.displayName) {
            // quote turns the name Ann into the JSON string "Ann", quotes included.
            changes.add(FieldChange("displayName", JSONObject.quote(data.userDisplayName)))
        }
        if (data.isJoinAsMuted != current.joinAsMuted) {
            // Written as the bare JSON literal true or false.
            changes.add(FieldChange("joinAsMuted", data.isJoinAsMuted.toString()))
        }
        return changes
    }

    /**
     * The meetings' calendar: the stored one, or else the first of the user's calendars, which is
     * then stored.
     */
    suspend fun getStoredCalendar(): ChimeCalendar? {
        // An empty or absent stored value counts as no stored calendar.
        preferences.getString("calendar_key", "")?.takeIf { it.isNotEmpty() }?.let { account ->
            calendarProvider.findCalendar(account)?.let { return it }
        }
        // Used when nothing is stored or the stored owner account is no longer found. With no
        // calendars, null is put, which removes the key, so the next call searches again.
        val calendar = calendarProvider.getUserCalendars().firstOrNull()
        preferences.edit().putString("calendar_key", calendar?.ownerAccount).apply()
        return calendar
    }

    /**
     * The !! throws if calendarsInfo has no value yet. The types are listed in their natural sort
     * order.
     */
    fun getCalendarsToSignIn(): Collection<ChimeSettingsFragmentViewMvx.CalendarSignInData> =
        calendarsInfo.value!!.internal.keys.sorted().map { type ->
            ChimeSettingsFragmentViewMvx.CalendarSignInData(calendarProvider.isSignedIn(type), type)
        }

    /**
     * This and the sign-in and sign-out calls below pass straight through to the provider.
     */
    fun getUserCalendars(callback: (List<ChimeCalendar>) -> Unit) = calendarProvider.getUserCalendars(callback)

    fun signInCalendar(type: CalendarType) = calendarProvider.signInCalendar(type)

    fun signOutCalendar(type: CalendarType) = calendarProvider.signOutCalendar(type)
}
