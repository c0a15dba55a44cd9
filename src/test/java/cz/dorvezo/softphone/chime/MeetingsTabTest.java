/*
 * Opens the launcher, selects the conferencing tab and checks the meetings home it shows; the
 * opening helper is also the starting point of the other meeting tests.
 */
package cz.dorvezo.softphone.chime;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.runner.AppRunner;
import cz.dorvezo.softphone.app.HomeActivity;
import cz.dorvezo.softphone.app.Tab;
import cz.dorvezo.softphone.app.TabOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeetingsTabTest {

    static HomeActivity openMeetingsTab() throws Exception {
        HomeActivity activity = (HomeActivity) AppRunner.startLauncher();
        TabLayout tabs = activity.findViewById(R.id.home_tabs);
        // The tab index comes from the tab order, so the click follows any reordering of the tabs.
        tabs.getTabAt(new TabOrder().indexOf(Tab.CONFERENCING)).view.performClick();
        // Idling lets the tab's fragment attach before callers look up its views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void meetingsTabOpensOnHome() throws Exception {
        HomeActivity activity = openMeetingsTab();
        View container = activity.findViewById(R.id.fragment_view);
        List<String> texts = AppRunner.visibleTexts(container);
        // The texts of both start buttons show that the meetings home is showing, not another tab.
        assertTrue(texts.toString(), texts.contains("Start my personal meeting"));
        assertTrue(texts.toString(), texts.contains("Instant meeting"));
    }
}
