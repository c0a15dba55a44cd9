package cz.dorvezo.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cz.dorvezo.app.Application;

/**
 * Helpers for the app's dialogs.
 */
public class ViewUtil {
    /** Sets the app's font on every text of the dialog once it is shown. */
    public static void applyFontToDialog(AlertDialog dialog) {
        dialog.setOnShowListener(d -> applyFont(dialog.getWindow().getDecorView()));
    }

    private static void applyFont(View view) {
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
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(new ProgressBar(context));
    }
}
