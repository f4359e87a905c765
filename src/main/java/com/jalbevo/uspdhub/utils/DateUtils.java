/*
 * Formats the current time, a millisecond timestamp or a Calendar with a given pattern in the
 * default locale. It also reads the time of the APK's classes.dex entry as a build timestamp.
 */
package com.jalbevo.uspdhub.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DateUtils {

    /**
     * Day-first order, unlike the month-first Constants.DATE_FORMAT.
     */
    public static final String DATE_FORMAT_ONE = "dd/MM/yyyy";

    public static final String pushNotiDateFormate = "MM/dd/yyyy hh:mm:ss aa";

    public static String getDate(String dateFormat) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        String date = formatter.format(calendar.getTime());
        return date;
    }

    public static String getDate(String dateFormat, long currenttimemillis) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        // SimpleDateFormat.format accepts the boxed Long here as milliseconds since the epoch.
        String date = formatter.format(currenttimemillis);
        return date;
    }

    public static long getBuildDate(Context ctx) {
        long l = 0;
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0);
            ZipFile zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            // Any failure returns 0, including a missing classes.dex entry: the null entry throws
            // inside the try, and the catch swallows it.
            l = ze.getTime();
        } catch (Exception e) {
        }
        return l;
    }

    public static String getDate(Calendar calendar, String formate) {
        SimpleDateFormat formatter = new SimpleDateFormat(formate, Locale.getDefault());
        String date = formatter.format(calendar.getTime());
        return date;
    }
}
