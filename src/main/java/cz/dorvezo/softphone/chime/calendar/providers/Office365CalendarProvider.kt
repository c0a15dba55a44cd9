package cz.dorvezo.softphone.chime.calendar.providers

import android.content.Intent
import android.content.pm.PackageManager
import android.provider.CalendarContract
import cz.dorvezo.util.InternalLiveData
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.softphone.chime.calendar.data.CalendarType
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarEvent
import java.util.Date

/**
 * Office 365 calendars, kept by the native core; the Outlook app shows them.
 */
class Office365CalendarProvider(calendarsStateInfo: InternalLiveData<CalendarsStateInfo>?) :
    ExternalCalendarProvider(CalendarType.OFFICE_365, calendarsStateInfo) {

    override fun hasUI(): Boolean = AndroidUtil.getApplicationContext().packageManager
        .queryIntentActivities(Intent().setPackage(UI_SUPPORT_PACKAGE), PackageManager.MATCH_DEFAULT_ONLY)
        .isNotEmpty()

    override fun getCalendarIntent(date: Date): Intent? = if (hasUI()) {
        AndroidUtil.getApplicationContext().packageManager.getLaunchIntentForPackage(UI_SUPPORT_PACKAGE)
    } else {
        null
    }

    override fun getEventIntent(event: ChimeCalendarEvent): Intent? = if (hasUI()) {
        Intent(if (event.id.isEmpty()) Intent.ACTION_INSERT else Intent.ACTION_VIEW)
            .setData(CalendarContract.Events.CONTENT_URI)
            .setPackage(UI_SUPPORT_PACKAGE)
    } else {
        null
    }

    companion object {
        private const val UI_SUPPORT_PACKAGE = "com.microsoft.office.outlook"
    }
}
