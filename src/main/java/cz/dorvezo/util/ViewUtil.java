package cz.dorvezo.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cz.dorvezo.app.Application;

/**
 * Helpers for the app's dialogs and menus.
 */
public class ViewUtil {
    /** Sets the app's font on every text of the dialog once it is shown. */
    public static void applyFontToDialog(Dialog dialog) {
        // The dialog's views are in place only once it is shown, so the font is set in the show
        // listener. This replaces any show listener set before.
        dialog.setOnShowListener(d -> applyFont(dialog.getWindow().getDecorView()));
    }

    /** The dialog's show listener gives its texts the app's font. */
    public static void setDialogShowListener(Dialog dialog) {
        // Same as applyFontToDialog, so it too replaces the dialog's show listener.
        applyFontToDialog(dialog);
    }

    private static void applyFont(View view) {
        // Buttons and edit fields are TextViews too and get the font. A TextView has no children
        // to walk.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(Application.instance().getDefaultFont());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i));
            }
        }
    }

    /** A dialog with a title, an optional message and a spinning progress bar. */
    public static AlertDialog.Builder createProgressDialog(Context context, String title, String message) {
        // The progress bar takes the custom view's place; the caller still has to create or show
        // the dialog.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(new ProgressBar(context));
    }

    public static final class API {
        private API() {
        }

        /**
         * The items' titles take the app's font (from Android 9, which sets a typeface on a span),
         * and those of their submenus if asked.
         */
        public static void applyFontToMenu(Menu menu, boolean subMenus) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                // Below Android 9 titles keep their font, but submenus are still walked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    SpannableString title = new SpannableString(item.getTitle());
                    // The span covers the whole title, from 0 to its length.
                    title.setSpan(new TypefaceSpan(Application.instance().getDefaultFont()), 0, title.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    item.setTitle(title);
                }
                if (subMenus && item.hasSubMenu()) {
                    applyFontToMenu(item.getSubMenu(), true);
                }
            }
        }
    }
}
