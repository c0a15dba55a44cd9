package cz.dorvezo.util;

import android.app.Dialog;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives dialogs and menus the app's font.
 */
public final class ViewUtil {
    private static final String FONT_FAMILY = "sans-serif";

    private ViewUtil() {
    }

    /** The dialog's texts take the app's font once it is shown. */
    public static void setDialogShowListener(Dialog dialog) {
        dialog.setOnShowListener(shown -> applyFontToDialog(dialog));
    }

    public static void applyFontToDialog(Dialog dialog) {
        applyFont(dialog.getWindow().getDecorView());
    }

    private static void applyFont(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            int style = text.getTypeface() != null ? text.getTypeface().getStyle() : Typeface.NORMAL;
            text.setTypeface(Typeface.create(FONT_FAMILY, style));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i));
            }
        }
    }

    public static final class API {
        private API() {
        }

        /** The items' titles take the app's font, and those of their submenus if asked. */
        public static void applyFontToMenu(Menu menu, boolean subMenus) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                SpannableString title = new SpannableString(item.getTitle());
                title.setSpan(new TypefaceSpan(FONT_FAMILY), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.setTitle(title);
                if (subMenus && item.hasSubMenu()) {
                    applyFontToMenu(item.getSubMenu(), true);
                }
            }
        }
    }
}
