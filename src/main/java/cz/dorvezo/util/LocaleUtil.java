package cz.dorvezo.util;

import java.util.Locale;

/**
 * Locales the app formats and compares texts with.
 */
public class LocaleUtil {
    public static Locale getDefaultFormatLocale() {
        // The format locale, which can differ from the display language.
        return Locale.getDefault(Locale.Category.FORMAT);
    }
}
