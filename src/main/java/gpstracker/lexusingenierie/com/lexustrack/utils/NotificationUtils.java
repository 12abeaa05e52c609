/*
 * Builds and posts the app's push notifications and offers small helpers around them.
 * showNotificationMessage turns a title, message, time string and target Intent into a
 * PendingIntent and a compat builder. When an image URL downloads and decodes, it adds a
 * big-picture style. It then creates the channel and posts under one fixed ID.
 * playNotificationSound uses the stored Context, while clearNotifications and isAppIsInBackground
 * are static and take their own.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import gpstracker.lexusingenierie.com.lexustrack.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Posts the push messages' notifications (on the app's message channel), plays the notification
 * sound, clears the app's notifications and tells whether the app is in the background.
 */
public class NotificationUtils {

    /**
     * Every notification goes to this channel. From Android 8 an existing channel keeps the
     * importance it was first created with, so different channel settings need a different ID.
     */
    private static final String CHANNEL_ID = "my_lexustrack_channel0005";
    /**
     * One fixed ID, so each new notification replaces the one still shown instead of stacking up.
     */
    private static final int NOTIFICATION_ID = 100;

    private Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        showNotificationMessage(title, message, timeStamp, intent, null);
    }

    /**
     * With an image URL the picture is downloaded and shown as a big picture; if it can't be had the
     * notification shows the text only. timeStamp ("yyyy-MM-dd HH:mm:ss") gives the time shown, now
     * when it can't be read.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent,
        // overwriting its extras with the newest intent's. FLAG_IMMUTABLE exists only from API 23,
        // hence the version check.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_speed)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(getTimeMilliSec(timeStamp))
                .setShowWhen(true)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true);

        // A null or empty URL skips the download. A failed download or an undecodable picture also
        // yields null, and the text-only big-text style is used.
        Bitmap bitmap = TextUtils.isEmpty(imageUrl) ? null : getBitmapFromURL(imageUrl);
        if (bitmap != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap)
                    .setBigContentTitle(title).setSummaryText(message));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification on a missing channel is not shown. Recreating an existing
        // channel with the same values changes nothing, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Blocks until the picture is read. It returns null when the URL is malformed, when the
     * connection or read throws (the stack trace is printed), or when BitmapFactory cannot decode
     * the bytes. The finally block disconnects in every case.
     */
    private Bitmap getBitmapFromURL(String strURL) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(strURL).openConnection();
            try {
                InputStream input = connection.getInputStream();
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses in the device's default time zone. A null, empty or differently shaped string makes
     * parse throw, and the current time is shown instead.
     */
    private static long getTimeMilliSec(String timeStamp) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timeStamp).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    /** Plays the default notification sound, if the device has one. */
    public void playNotificationSound() {
        Ringtone ringtone = RingtoneManager.getRingtone(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /** Removes every notification the app shows. */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /** True unless one of the app's processes runs in the foreground. */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only IMPORTANCE_FOREGROUND counts, so a merely visible process leaves the answer
                // true. A null process list also gives true.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String pkg : process.pkgList) {
                        if (pkg.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
}
