/*
 * Builds and posts system notifications for device alarms, maintenance reminders and free-form
 * messages, and each one opens a chosen screen when tapped. notifyAlarm maps an option string to a
 * title, a body and a notification id. notifyMaintenance and notifyMsg use the fixed ids 30 and
 * 10. All three wrap their tap target in a PendingIntent that carries the user and other extras.
 * On Android O and later each method registers its own channel and posts a platform Notification
 * directly; on older releases it posts a NotificationCompat notification through the private
 * notify helper, which adds the tag "Speed". Every method catches and prints exceptions rather
 * than throwing them.
 */
package gpstracker.lexusingenierie.com.lexustrack;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;

public class NotificationProcessActivity {

    /**
     * Tag paired with the id in notify and cancel. Below ECLAIR its hashCode is used as the id
     * instead, so all notifications there share one slot and each replaces the last.
     */
    private static final String NOTIFICATION_TAG = "Speed";

    /**
     * Posts one alarm notification. option picks the texts and the id. speedLimit is a format
     * argument for several title templates, and for "subscription" it becomes the body. title
     * becomes the body for unrecognised options. text fills the body templates and the summary.
     * Ids are fixed per option, so a new alarm of the same kind replaces the one already shown;
     * for example, two "speed" alarms both post under id 0.
     */
    public static void notifyAlarm(String option, final Context context, String speedLimit,String title, final String text, int devId, DeviceData dev, UserData user
            ,String geozoneEvent,String geozoneName) {

        try{

            String cTitle="";
            String clText="";
            final Resources res = context.getResources();
            int id=0;
            final Bitmap picture = BitmapFactory.decodeResource(res, R.drawable.example_picture);

            // The default tap target is the map screen; only the "subscription" branch replaces
            // it.
            Intent resultIntent = new Intent(context, NotificationMapActivity.class);
            // A null option makes equals throw a NullPointerException, which the outer catch
            // prints, so nothing is posted.
            if(option.equals("speed"))
            {
                cTitle=res.getString(R.string.speed_notification_title_template,speedLimit);
                clText=res.getString(R.string.speed_notification_placeholder_text_template, text);
                // Each option has its own id, with two for the hood, and 30 is the fallback.
                // notifyMaintenance also posts under 30, so a fallback alarm and a maintenance
                // reminder replace each other.
                id=0;

            } else if(option.equals("running"))
            {
                cTitle=res.getString(R.string.running_notification_title_template);
                clText=res.getString(R.string.running_notification_placeholder_text_template, text);
                id=1;
            }
            else if(option.equals("unplug"))
            {
                cTitle=res.getString(R.string.unplug_notification_title_template);
                clText=res.getString(R.string.unplug_notification_placeholder_text_template, text);
                id=4;
            }
            else if(option.equals("unplug2"))
            {
                cTitle=res.getString(R.string.unplug2_notification_title_template);
                clText=res.getString(R.string.unplug2_notification_placeholder_text_template, text);
                id=9;
            }

            else if(option.equals("capot"))
            {
                // Only io2 equal to "1" selects the open texts. Any other value is a closed hood,
                // posted under its own id 3.
                if (dev.getRawDataObject().getio2().equals("1"))
                {
                    cTitle=res.getString(R.string.capotopen_notification_title_template);
                    clText=res.getString(R.string.capotopen_notification_placeholder_text_template, text);
                    id=2;
                }else{
                    cTitle=res.getString(R.string.capotclose_notification_title_template);
                    clText=res.getString(R.string.capotclose_notification_placeholder_text_template, text);
                    id=3;
                }
            }

            else if(option.equals("drain"))
            {
                cTitle=res.getString(R.string.drain_notification_title_template,speedLimit);
                clText=res.getString(R.string.drain_notification_placeholder_text_template, text);
                id=5;

            }
            else if(option.equals("geozone"))
            {
                cTitle=res.getString(R.string.geozone_notification_title_template,speedLimit);
                clText=res.getString(R.string.geozone_notification_placeholder_text_template, text);
                // The geozone name and event are put in front only when both are given. For
                // example, event "enter" and name "Home" produce "Geozone Home (Entrée) " before
                // the template text.
                if(geozoneEvent!=null && geozoneName!=null){
                    // replace works on substrings, so an event value other than "enter" or "leave"
                    // passes through unchanged.
                    String event=geozoneEvent.replace("enter","Entrée");
                    event=event.replace("leave","Sortie");

                    cTitle="Geozone "+geozoneName+" ("+event+") "+cTitle;
                    clText="Geozone "+geozoneName+" ("+event+") "+clText;
                }else{
                    cTitle="Geozone "+cTitle;
                    clText="Geozone "+clText;
                }
                id=6;

            }
            else if(option.equals("minTemp"))
            {
                cTitle=res.getString(R.string.minTemp_notification_title_template,speedLimit);
                clText=res.getString(R.string.minTemp_notification_placeholder_text_template, text);
                id=7;

            }
            else if(option.equals("maxTemp"))
            {
                cTitle=res.getString(R.string.maxTemp_notification_title_template,speedLimit);
                clText=res.getString(R.string.maxTemp_notification_placeholder_text_template, text);
                id=8;

            }
            else if(option.equals("subscription"))
            {
                // This branch bypasses the templates: the caller's title is the title and
                // speedLimit is the body. Its id 10 matches notifyMsg, so the two replace each
                // other.
                cTitle=title;
                clText=speedLimit;
                id=10;
                resultIntent=new Intent(context, AbonnementActivity.class);

            }


            else
            {
                // Fallback for any other option string, including misspelled ones. speedLimit
                // fills the title template and the caller's title becomes the body.
                cTitle=res.getString(R.string.alarm_notification_title_template,speedLimit);
                clText=title;
                id=30;
            }

            String summaryText="";
            // The summary feeds the compat BigTextStyle, which reaches the screen only on the
            // pre-O path.
            summaryText=res.getString(R.string.alarms)+":"+text;
            // A unique action per call makes each Intent differ under Intent.filterEquals, which
            // ignores extras. Without it, request code 0 with FLAG_CANCEL_CURRENT would cancel the
            // tap intent of an earlier notification. Two calls in the same millisecond still
            // match.
            resultIntent.setAction(Long.toString(System.currentTimeMillis()));
            resultIntent.putExtra("userInfo", user);
            resultIntent.putExtra("selectedDev", dev);
            resultIntent.putExtra("Option", option);

            // Despite its key, this extra carries the body text clText, not the title.
            resultIntent.putExtra("TITLE", clText);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context,0,resultIntent , PendingIntent.FLAG_CANCEL_CURRENT);

            // DEFAULT_ALL adds the default sound, vibration and lights. setNumber shows the device
            // id as the count, and auto-cancel removes the notification when it is tapped. This
            // builder is posted only on the pre-O branch.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.drawable.ic_stat_speed).setContentTitle(cTitle)
                    .setContentText(clText)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setLargeIcon(picture)
                    .setTicker(cTitle)
                    .setNumber(devId)
                    .setContentIntent(resultPendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(clText)
                            .setBigContentTitle(cTitle)
                            .setSummaryText(summaryText))

                    .setAutoCancel(true);

            // From O on a notification needs a channel. This path builds a platform Notification
            // that carries only the icon, title, body, channel id and tap intent.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                CharSequence name = context.getString(R.string.app_name);
                String channelId = "my_lexustrack_channel0004";
                // The system keeps a channel's importance after its first creation, so a different
                // importance takes effect only under a new channelId.
                NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);

                Notification notification = new Notification.Builder(context)
                                            .setSmallIcon(R.drawable.example_picture)
                                            .setContentTitle(cTitle)
                                            .setContentText(clText)
                                            .setChannelId(channelId)
                                            .setContentIntent(resultPendingIntent)
                                            .build();


                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Creating a channel that already exists only updates its name and description.
                // The channel must exist before notify, or the system does not show the post.
                notificationManager.createNotificationChannel(channel);
                notificationManager.notify(id, notification);
                notificationManager.createNotificationChannel(channel);

            } else {
                // Below O the compat notification goes through notify, which attaches the "Speed"
                // tag to the id chosen above.
                notify(context, builder.build(),id);
            }
        }catch (Exception ex)
        {
            // Any failure, such as a missing resource or a null argument, is only printed, and the
            // caller gets no signal.
            ex.printStackTrace();
        }

    }


    /**
     * Posts a maintenance reminder with the caller's title and text unchanged, and opens the
     * maintenance history list with the user. Its own channel id lists it apart from alarms and
     * messages in the system's notification settings.
     */
    public static void notifyMaintenance(UserData user, final Context context, String title, final String text) {

        try{

            final Resources res = context.getResources();
            final Bitmap picture = BitmapFactory.decodeResource(res, R.drawable.example_picture);

            String cTitle=title;
            String clText=text;


            Intent resultIntent = new Intent(context, MaintenanceHistListActivity.class);
            // As in notifyAlarm, the timestamp action keeps this PendingIntent from matching an
            // earlier one.
            resultIntent.setAction(Long.toString(System.currentTimeMillis()));
            resultIntent.putExtra("userInfo", user);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context,0,resultIntent , PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.drawable.ic_stat_speed).setContentTitle(cTitle)
                    .setContentText(clText)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setLargeIcon(picture)
                    .setTicker(cTitle)
                    .setNumber(50)
                    .setContentIntent(resultPendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(clText)
                            .setBigContentTitle(cTitle)
                            .setSummaryText(cTitle))

                    .setAutoCancel(true);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                CharSequence name = context.getString(R.string.app_name);
                String channelId = "my_lexustrack_channel0006";
                NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);

                // This shares id 30 with the notifyAlarm fallback, so each replaces the other on
                // both release paths.
                int id=30;

                Notification notification = new Notification.Builder(context)
                        .setSmallIcon(R.drawable.maintenance)
                        .setContentTitle(cTitle)
                        .setContentText(clText)
                        .setChannelId(channelId)
                        .setContentIntent(resultPendingIntent)
                        .build();


                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);
                notificationManager.notify(id, notification);
                notificationManager.createNotificationChannel(channel);

            } else {
                notify(context, builder.build(),30);
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Posts under the "Speed" tag with the given id, so each tag-and-id pair is one slot, and the
     * tag lets cancel pick out these posts. TargetApi only silences lint for the tagged call; the
     * runtime check chooses the branch.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void notify(final Context context, final Notification notification,int id) {

        try{
            final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                nm.notify(NOTIFICATION_TAG, id, notification);
            } else {
                // Below ECLAIR there is no tagged notify, so the tag's hashCode becomes the id and
                // the id argument is ignored.
                nm.notify(NOTIFICATION_TAG.hashCode(), notification);
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }


    }

    /**
     * Cancels any notifications of this type which are currently shown to the
     * user.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(final Context context) {

        try{
            final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                // This cancels only tag "Speed" with id 0, which is what "speed" posts below O.
                // Notifications posted on O and later carry no tag and are not matched.
                nm.cancel(NOTIFICATION_TAG, 0);
            } else {
                // Uses the same hashCode id that notify uses below ECLAIR, so there it clears
                // whichever notification was posted last.
                nm.cancel(NOTIFICATION_TAG.hashCode());
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Posts a free-form message that opens the home screen with the title and message in the
     * extras "NotifTitle" and "NotifMSg". Id 10 is also the "subscription" alarm's id, so the two
     * replace each other.
     */
    public static void notifyMsg(final Context context, final String txtTitle, final String txtMsg, final UserData userInfo) {

        try{

            final Resources res = context.getResources();
            final Bitmap picture = BitmapFactory.decodeResource(res, R.drawable.example_picture);
            Intent resultIntent = new Intent(context, HomeActivity.class);

            // The timestamp action keeps this tap intent distinct from earlier ones, so
            // FLAG_CANCEL_CURRENT does not cancel them.
            resultIntent.setAction(Long.toString(System.currentTimeMillis()));
            resultIntent.putExtra("userInfo", userInfo);
            resultIntent.putExtra("NotifTitle", txtTitle);
            resultIntent.putExtra("NotifMSg", txtMsg);

            PendingIntent resultPendingIntent = PendingIntent.getActivity(context,0,resultIntent , PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.drawable.ic_stat_speed).setContentTitle(txtTitle)
                    .setContentText(txtMsg)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setLargeIcon(picture)
                    .setTicker(txtTitle)
                    .setNumber(10)
                    .setContentIntent(resultPendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(txtMsg)
                            .setBigContentTitle(txtTitle)
                            .setSummaryText(txtTitle))

                    .setAutoCancel(true);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                CharSequence name = context.getString(R.string.app_name);
                String channelId = "my_lexustrack_channel0005";
                NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);

                Notification notification = new Notification.Builder(context)
                        .setSmallIcon(R.drawable.example_picture)
                        .setContentTitle(txtTitle)
                        .setContentText(txtMsg)
                        .setChannelId(channelId)
                        .setContentIntent(resultPendingIntent)
                        .build();


                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);
                notificationManager.notify(10, notification);
                notificationManager.createNotificationChannel(channel);

            } else {
                notify(context, builder.build(),10);
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
