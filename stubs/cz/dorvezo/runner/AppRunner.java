// Stand-in for the phone: runs the app in Robolectric, which is the host here. It starts the
// launcher that the manifest's MAIN/LAUNCHER intent names, prints the texts the screen shows,
// optionally selects a home tab by its label (-Dtab=...) or opens an options menu item by its title
// (-Dmenu=...), and writes a screenshot (-Dscreenshot=...). The log server stand-in runs meanwhile.
package cz.dorvezo.runner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;


import com.google.android.material.tabs.TabLayout;

import cz.dorvezo.content.GuiContext;
import cz.dorvezo.server.LogServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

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
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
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
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public static TabLayout findTabs(View view) {
        if (view instanceof TabLayout) {
            return (TabLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TabLayout tabs = findTabs(group.getChildAt(i));
                if (tabs != null) {
                    return tabs;
                }
            }
        }
        return null;
    }

    @Test
    public void run() throws Exception {
        Activity activity = startLauncher();
        View root = activity.getWindow().getDecorView();
        print("Started " + activity.getClass().getName(), root);
        LogServer logServer = LogServer.start();
        GuiContext.instance().uploadLogUrl.set(logServer.url());

        String tab = System.getProperty("tab", "");
        if (!tab.isEmpty()) {
            TabLayout tabs = findTabs(root);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (tab.contentEquals(tabs.getTabAt(i).getText())) {
                    tabs.getTabAt(i).view.performClick();
                }
            }
            ShadowLooper.idleMainLooper();
            print("Selected tab " + tab, root);
        }

        String menu = System.getProperty("menu", "");
        if (!menu.isEmpty()) {
            Menu options = new PopupMenu(activity, root).getMenu();
            activity.onCreateOptionsMenu(options);
            for (int i = 0; i < options.size(); i++) {
                if (menu.contentEquals(options.getItem(i).getTitle())) {
                    activity.onOptionsItemSelected(options.getItem(i));
                }
            }
            Intent started = shadowOf(activity).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
            root = Robolectric.buildActivity(cls, started).setup().get().getWindow().getDecorView();
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            print("Opened " + menu, root);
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

    private static void print(String title, View root) {
        System.out.println("== " + title);
        for (String text : visibleTexts(root)) {
            System.out.println("  " + text);
        }
    }
}
