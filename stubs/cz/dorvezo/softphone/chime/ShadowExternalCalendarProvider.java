// Stand-in for the native side of ExternalCalendarProvider: a Robolectric shadow that answers its
// native methods from the external calendar store stand-in (ExternalCalendars), for the
// provider's own calendar type.
package cz.dorvezo.softphone.chime;

import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendar;
import cz.dorvezo.softphone.chime.calendar.data.ChimeCalendarEvent;
import cz.dorvezo.softphone.chime.calendar.data.LoginState;
import cz.dorvezo.softphone.chime.calendar.data.ProviderState;
import cz.dorvezo.softphone.chime.calendar.providers.ExternalCalendarObserver;
import cz.dorvezo.softphone.chime.calendar.providers.ExternalCalendarProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = ExternalCalendarProvider.class, isInAndroidSdk = false)
public class ShadowExternalCalendarProvider {
    @RealObject
    private ExternalCalendarProvider mProvider;

    @Implementation
    protected boolean isAvailable() {
        return ExternalCalendars.isAvailable(mProvider.getCalendarType());
    }

    @Implementation
    protected ProviderState getProviderState() {
        return ExternalCalendars.getProviderState(mProvider.getCalendarType());
    }

    @Implementation
    protected void logIn() {
        ExternalCalendars.logIn(mProvider.getCalendarType());
    }

    @Implementation
    protected void logOut() {
        ExternalCalendars.logOut(mProvider.getCalendarType());
    }

    @Implementation
    protected LoginState getLoginState() {
        return ExternalCalendars.getLoginState(mProvider.getCalendarType());
    }

    @Implementation
    protected void sync() {
        ExternalCalendars.sync(mProvider.getCalendarType());
    }

    @Implementation
    protected void observeUpdates(ExternalCalendarObserver observer) {
        ExternalCalendars.observe(observer);
    }

    @Implementation
    protected void cancelObserveUpdates(ExternalCalendarObserver observer) {
        ExternalCalendars.cancelObserve(observer);
    }

    @Implementation
    protected ChimeCalendar[] queryCalendarsNative(String whereClause) {
        return ExternalCalendars.queryCalendars(mProvider.getCalendarType(), whereClause);
    }

    @Implementation
    protected ChimeCalendarEvent[] queryEventsNative(String whereClause) {
        return ExternalCalendars.queryEvents(mProvider.getCalendarType(), whereClause);
    }
}
