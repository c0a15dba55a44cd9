// Stand-in for the phone: runs the app in Robolectric, which is the host here. It sets the app's
// settings given (-DappSettings=name=value;...), starts the launcher that the manifest's
// MAIN/LAUNCHER intent names, prints the texts the screen shows, has calls go through the SIP
// engine stand-in (-Dcalls=kind:uri,...), optionally selects a home tab by
// its label (-Dtab=...), lets the tab's page ask for a QR scan with a QR code of the given text
// before the camera (-Dqrcode=...), lets a peer call in (-Dincoming=uri), opens an options menu
// item by its title (-Dmenu=...), and writes a screenshot (-Dscreenshot=...). The log server
// stand-in runs meanwhile.
// before the camera (-Dqrcode=...), lets a peer call in (-Dincoming=uri), places a call
// (-Dcall=uri, with the phone's position -Dlocation=lat,lon), and writes a screenshot
// (-Dscreenshot=...).
package cz.dorvezo.runner;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.SurfaceView;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;


import com.google.android.material.tabs.TabLayout;

import cz.dorvezo.content.GuiContext;
import cz.dorvezo.server.LogServer;
import cz.dorvezo.server.ProviderServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;

import cz.dorvezo.libsoftphone.EmergencyLocation;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.internal.service.SDKForegroundServiceRepository;
import cz.dorvezo.libsoftphone.internal.service.elevator.ElevationStateManager;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.CallEvent;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppRunner.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the launcher activity named by the manifest's MAIN/LAUNCHER intent. */
    public static Activity startLauncher() throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        builtInAudioDevices(context);
        // Each Robolectric test has its own data folder, but FileProvider keeps the folders of the
        // first app it served: a new app starts it afresh, as a new process would.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
        // The new process starts ML Kit's provider of the manifest afresh, as Android would.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.google.mlkit.common.sdkinternal.MlKitContext.class, "zzb", null);
        Robolectric.setupContentProvider(com.google.mlkit.common.internal.MlKitInitProvider.class,
                context.getPackageName() + ".mlkitinitprovider");
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** The phone's own earpiece and speaker, for calls and all other audio. */
    private static void builtInAudioDevices(android.content.Context context) {
        List<AudioDeviceInfo> devices = new ArrayList<>();
        for (int type : new int[]{AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER}) {
            devices.add(AudioDeviceInfoBuilder.newBuilder().setType(type).build());
        }
        ShadowAudioManager audio = shadowOf(context.getSystemService(AudioManager.class));
        audio.setOutputDevices(devices);
        audio.setAvailableCommunicationDevices(devices);
    }

    /** Starts the activity an intent names, as the system would. */
    public static Activity start(Intent intent) throws Exception {
        // The class is taken straight from the intent's component, so an implicit intent with no
        // component throws a NullPointerException here. Android would resolve such an intent
        // through the package manager.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The texts of the views that are shown, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof WebView) {
            texts.add("[web page " + ((WebView) view).getUrl() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The first view of the class in the tree, the root included. */
    public static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view in the tree that shows the text, or null. */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Plays the phone for the activities the app started, in order: the user allows the
     * permissions one asks for, its surfaces get their size, it runs, and its result goes back to
     * the caller.
     */
    public static void runStartedActivities(Activity caller) throws Exception {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(caller).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() == null) {
                continue; // the system's permission dialog, answered below for the activity that asked
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, started.intent).setup();
            Activity activity = controller.get();
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null) {
                // Every permission asked for is granted: the zero-filled array reports each one as
                // PackageManager.PERMISSION_GRANTED (0). On Android, the system dialog lets the
                // user deny any of them.
                shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[asked.requestedPermissions.length]);
            }
            showSurfaces(activity.getWindow().getDecorView());
            ShadowLooper.idleMainLooper();
            if (started.requestCode >= 0) {
                shadowOf(caller).receiveResult(started.intent, shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            }
            controller.pause().stop().destroy();
            ShadowLooper.idleMainLooper();
        }
    }

    /** Robolectric draws no surfaces: each SurfaceView is told that its surface has its size. */
    private static void showSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder()
                    .emitSurfaceChanged(PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                showSurfaces(group.getChildAt(i));
            }
        }
    }

    /** Sets the app's settings from "name=value;..." (SoftphoneGuiContext's string and boolean settings). */
    private static void applySettings(String settings) throws Exception {
        for (String setting : settings.split(";")) {
            if (setting.isEmpty()) {
                continue;
            }
            String[] nameValue = setting.split("=", 2);
            Object field = SoftphoneGuiContext.class.getField(nameValue[0]).get(SoftphoneGuiContext.instance());
            if (field instanceof SoftphoneGuiContext.BooleanSetting) {
                ((SoftphoneGuiContext.BooleanSetting) field).set(Boolean.parseBoolean(nameValue[1]));
            } else {
                ((SoftphoneGuiContext.StringSetting) field).set(nameValue[1]);
            }
        }
    }

    @Test
    public void run() throws Exception {
        applySettings(System.getProperty("appSettings", ""));
        CalendarStore.register();
        Activity activity = startLauncher();
        // The phone's Telecom allows the app's calls (the core places them there with call integration).
        shadowOf(activity.getSystemService(android.telecom.TelecomManager.class)).setCallRequestMode(org.robolectric.shadows.ShadowTelecomManager.CallRequestMode.ALLOW_ALL);
        View root = activity.getWindow().getDecorView();
        print("Started " + activity.getClass().getName(), root);
        LogServer logServer = LogServer.start();
        GuiContext.instance().uploadLogUrl.set(logServer.url());

        // -Dcontacts=NAME=URI[=PHOTO FILE],... puts contacts into the phone book the app may read.
        String contacts = System.getProperty("contacts", "");
        if (!contacts.isEmpty()) {
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
            PhoneContacts book = PhoneContacts.register();
            for (String contact : contacts.split(",")) {
                String[] parts = contact.split("=", 3);
                book.add(parts[0], parts[1], false, parts.length > 2 ? android.net.Uri.fromFile(new java.io.File(parts[2])).toString() : null);
            }
        }

        // -Dcalls=KIND:URI,... has calls go through the SIP engine stand-in first: "in" is answered
        // and ended, "missed" ends unanswered, "out" is placed and ended. Their call screens stay unshown.
        String calls = System.getProperty("calls", "");
        for (String call : calls.split(",")) {
            if (call.isEmpty()) {
                continue;
            }
            String[] kindUri = call.split(":", 2);
            CallEvent event = kindUri[0].equals("out") ? Instance.Calls.place("sip", kindUri[1])
                    : cz.dorvezo.libsoftphone.SipEngine.receiveCall("sip", kindUri[1], null);
            if (kindUri[0].equals("in")) {
                Instance.Calls.answer(event);
            }
            Instance.Calls.hangup(event);
            ShadowLooper.idleMainLooper();
            System.out.println("Call " + call + " ended");
        }
        if (!calls.isEmpty()) {
            shadowOf(activity.getApplication()).clearNextStartedActivities();
        }

        // -Dmeetings=NAME[=RECORDING FILE],... : the user creates a room of each name through the
        // meeting client and joins it; with a file, a recording of that meeting holding the file's
        // bytes is made (the meeting service's network side).
        makeMeetings(System.getProperty("meetings", ""));

        // -Devents=TITLE@START+MINUTES,...: the user's calendar holds these meetings (MeetingsUser).
        MeetingsUser.fillCalendar(System.getProperty("events", ""));

        String tab = System.getProperty("tab", "");
        if (!tab.isEmpty()) {
            TabLayout tabs = find(root, TabLayout.class);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (tab.contentEquals(tabs.getTabAt(i).getText())) {
                    tabs.getTabAt(i).view.performClick();
                }
            }
            ShadowLooper.idleMainLooper();
            print("Selected tab " + tab, root);
        }

        // -Dnavigation=TITLE picks the meetings tab's navigation item with that title; its list is
        // then scrolled to the end, so further pages load, and -Dtap=TEXT taps the entry showing
        // TEXT (a recording downloads).
        String navigation = System.getProperty("navigation", "");
        if (!navigation.isEmpty()) {
            android.view.Menu items = find(root, com.google.android.material.bottomnavigation.BottomNavigationView.class).getMenu();
            for (int i = 0; i < items.size(); i++) {
                if (navigation.contentEquals(items.getItem(i).getTitle())) {
                    root.findViewById(items.getItem(i).getItemId()).performClick();
                }
            }
            ShadowLooper.idleMainLooper();
            print("Meetings item " + navigation, root);
            androidx.recyclerview.widget.RecyclerView list = find(root, androidx.recyclerview.widget.RecyclerView.class);
            int shown = 0;
            while (list != null && list.getAdapter().getItemCount() > shown) {
                shown = list.getAdapter().getItemCount();
                list.scrollToPosition(shown - 1);
                ShadowLooper.idleMainLooper();
            }
            print("Scrolled to the end: " + shown + " entries", root);
        }
        // -Dpull=NAME[=FILE],...: these meetings are made (as -Dmeetings) after the list loaded, then the user pulls it.
        String pull = System.getProperty("pull", "");
        if (!pull.isEmpty()) {
            makeMeetings(pull);
            pull(root);
            print("Pulled the list down", root);
        }
        String tap = System.getProperty("tap", "");
        if (!tap.isEmpty()) {
            View entry = findText(root, tap);
            while (!entry.isClickable()) {
                entry = (View) entry.getParent();
            }
            entry.performClick();
            ShadowLooper.idleMainLooper();
            print("Tapped " + tap, root);
        }

        // -Dupcoming=info|join, -Dschedule=TITLE@START+MINUTES: the user on the meetings home (MeetingsUser).
        MeetingsUser.act(activity, System.getProperty("upcoming", ""), System.getProperty("schedule", ""));

        String qrcode = System.getProperty("qrcode", "");
        if (!qrcode.isEmpty()) {
            WebView page = find(root, WebView.class);
            ShadowWebView shadowPage = shadowOf(page);
            FrameCamera.setFrame(FrameCamera.qrCode(qrcode));
            // Robolectric's WebView runs no scripts: the page's call is made here, by name.
            System.out.println("== The page calls softphoneJsInterface.openQrScanner() (called by the runner:"
                    + " Robolectric's WebView runs no scripts); the camera sees a QR code of \"" + qrcode + "\"");
            Object jsInterface = shadowPage.getJavascriptInterface("softphoneJsInterface");
            jsInterface.getClass().getMethod("openQrScanner").invoke(jsInterface);
            ShadowLooper.idleMainLooper();
            runStartedActivities(activity);
            System.out.println("  the page was given: " + shadowPage.getLastEvaluatedJavascript());
        }

        // The network side of the SIP engine stand-in: a peer at this uri calls in.
        String incoming = System.getProperty("incoming", "");
        if (!incoming.isEmpty()) {
            cz.dorvezo.libsoftphone.SipEngine.receiveCall("sip", incoming, null);
            ShadowLooper.idleMainLooper();
            Intent callScreen = shadowOf(activity.getApplication()).getNextStartedActivity();
            activity = start(callScreen);
            root = activity.getWindow().getDecorView();
            print("Incoming call from " + incoming, root);
            CallControls.run((cz.dorvezo.softphone.call.CallActivity) activity);
        }

        // -Dcall=URI places a call, with the phone's GPS at -Dlocation=LATITUDE,LONGITUDE[,ACCURACY]
        // (the user allowed the app its location): the app is kept in the foreground while the
        // call lasts, and an emergency call gets the position.
        String call = System.getProperty("call", "");
        if (!call.isEmpty()) {
            String[] location = System.getProperty("location", "").split(",");
            if (location.length >= 2) {
                shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(location[0]));
                fix.setLongitude(Double.parseDouble(location[1]));
                fix.setAccuracy(location.length > 2 ? Float.parseFloat(location[2]) : 10f);
                shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
            }
            CallEvent placed = Instance.Calls.place("sip", call);
            ShadowLooper.idleMainLooper();
            activity = start(shadowOf(activity.getApplication()).getNextStartedActivity());
            root = activity.getWindow().getDecorView();
            idleFor(16000);
            print("Call to " + call, root);
            CallControls.run((cz.dorvezo.softphone.call.CallActivity) activity);
            printForeground(activity);
            System.out.println("  the core has the caller's position: " + EmergencyLocation.positionOf(placed));
            activity.findViewById(cz.dorvezo.gui.softphone.R.id.call_speaker).performClick();
            idleFor(500);
            Instance.Calls.hangup(placed);
            idleFor(3000);
            System.out.println("== Call ended");
            printForeground(activity);
        }

        // -Dmenu=LABEL picks the launcher's options menu item with that title and shows the
        // screen it starts; the provider server stand-in serves the accounts it lists.
        String menu = System.getProperty("menu", "");
        if (!menu.isEmpty()) {
            ProviderServer server = new ProviderServer("<accounts>"
                    + "<account><title>Example Telecom</title><icon>http://127.0.0.1:1/example.png</icon><json>{\"host\":\"sip.example.com\"}</json></account>"
                    + "<account><title>Sample Voice</title><icon>http://127.0.0.1:1/sample.png</icon><json>{\"host\":\"sip.sample.org\"}</json></account>"
                    + "</accounts>");
            GuiContext.instance().providerListUrl.set(server.url());
            // The menu is filled only by onCreateOptionsMenu on a new empty menu.
            // onPrepareOptionsMenu is never called, unlike Android, which calls it before the menu
            // is shown, so items it hides or changes there still appear as created.
            android.view.Menu options = new org.robolectric.fakes.RoboMenu(activity);
            activity.onCreateOptionsMenu(options);
            for (int i = 0; i < options.size(); i++) {
                MenuItem item = options.getItem(i);
                if (menu.contentEquals(item.getTitle())) {
                    shadowOf(activity).clickMenuItem(item.getItemId());
                }
            }
            Intent started = shadowOf(activity).getNextStartedActivity();
            activity = start(started);
            root = activity.getWindow().getDecorView();
            for (int i = 0; i < 50; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            print("Menu " + menu + ": " + activity.getClass().getName(), root);
            server.stop();
        }

        // -Dmeeting=personal|instant|NAME[:ATTENDEE,...] joins a meeting from the meetings tab's
        // home: the personal room, an instant meeting, or another user's room NAME (with those
        // attendees in it) by its id; -DmeetingActions=ACTION,... then works the meeting screen.
        String meeting = System.getProperty("meeting", "");
        if (!meeting.isEmpty()) {
            activity = Meetings.join(activity, meeting);
            root = activity.getWindow().getDecorView();
            idleFor(1000);
            print("Meeting " + meeting + ": " + activity.getClass().getName() + (activity.isFinishing()
                    ? " (finished; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")" : ""), root);
            for (String action : System.getProperty("meetingActions", "").split(",")) {
                if (!action.isEmpty()) {
                    Meetings.act(activity, action);
                    idleFor(1000);
                    print("Meeting action " + action + (activity.isFinishing() ? " (the meeting screen finished)" : ""), root);
                    Meetings.printSession(activity);
                }
            }
        }

        // -Dbackground=blur|image: one's own video in a meeting with its background blurred or
        // replaced (BackgroundVideo).
        String background = System.getProperty("background", "");
        if (!background.isEmpty()) {
            BackgroundVideo.run(activity, background);
        }

        String screenshot = System.getProperty("screenshot", "");
        if (!screenshot.isEmpty()) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(screenshot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + screenshot);
        }
        logServer.stop();
    }

    /** -Dmeetings, -Dpull: the meeting rooms the user makes (and joins, with their recordings). */
    private static void makeMeetings(String meetings) {
        for (String meeting : meetings.isEmpty() ? new String[0] : meetings.split(",")) {
            String[] nameFile = meeting.split("=", 2);
            cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler.getInstance().createMeeting(
                    new cz.dorvezo.softphone.chime.data.ChimeMeetingRoom(0, 0, nameFile[0], "", 0, "",
                            cz.dorvezo.softphone.chime.data.PasswordRequiredType.NotRequired, new String[0], false,
                            cz.dorvezo.softphone.chime.role.UserRole.OWNER, false, false, null, ""),
                    (room, status) -> {
                        cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler.getInstance().joinMeeting(room.getId(),
                                (info, joined, attendees, joinStatus) -> kotlin.Unit.INSTANCE);
                        try {
                            if (nameFile.length > 1) {
                                cz.dorvezo.softphone.chime.MeetingService.addRecording(room.getId(),
                                        java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(nameFile[1])));
                            }
                        } catch (java.io.IOException e) {
                            throw new RuntimeException(e);
                        }
                        return kotlin.Unit.INSTANCE;
                    });
            ShadowLooper.idleMainLooper();
            System.out.println("Meeting " + nameFile[0] + " created and joined" + (nameFile.length > 1 ? ", recorded" : ""));
        }
    }

    /** The user pulls the list down (Robolectric runs no view animations: its layout's listener is called). */
    public static void pull(View view) {
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout = find(view, androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class);
        layout.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        ShadowLooper.idleMainLooper();
    }

    /** Lets the time pass on the main thread and on the app's other threads. */
    public static void idleFor(long ms) {
        for (long passed = 0; passed < ms; passed += 500) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            ShadowLooper.idleMainLooper();
        }
    }

    private static void printForeground(Activity activity) {
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class))
                .getNotification(SDKForegroundServiceRepository.NOTIFICATION_ID);
        System.out.println("  elevation: " + ElevationStateManager.getInstance().getState()
                + ", foreground notification: " + (notification == null ? "none" : "on channel " + notification.getChannelId()));
    }

    static void print(String title, View root) {
        System.out.println("== " + title);
        for (String text : visibleTexts(root)) {
            System.out.println("  " + text);
        }
    }
}
