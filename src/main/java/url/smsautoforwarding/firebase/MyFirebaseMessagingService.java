package url.smsautoforwarding.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.Random;

import url.smsautoforwarding.NotificationListActivity;
import url.smsautoforwarding.R;
import url.smsautoforwarding.data.DatabaseHelper;
import url.smsautoforwarding.data.Notification2;
import url.smsautoforwarding.util.AppUtils;
import url.smsautoforwarding.util.SharedPrefs;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Fetched lazily from OpenHelperManager. Each getHelper here must be matched by the
     * releaseHelper in onDestroy.
     */
    private DatabaseHelper dbHelper         = null;

    /**
     * Fetches the helper at most once per service instance, so repeated messages share one
     * reference.
     */
    private void initDatabase(Context context) {
        if (dbHelper == null) {
            dbHelper    = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
    }

    /**
     * Saves a data message, shows it and applies the activation flag. Any exception, such as a
     * missing "URL" or "NotificationType" key, is caught here and skips the remaining steps.
     */
    private void showNotification(RemoteMessage remoteMessage){

        Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());

        try {

            // Saved before any notification is built, so the record exists even if display fails.
            saveMessage(remoteMessage);

            Intent mIntent      = new Intent(this, NotificationListActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.putExtra("NotificationType"     , remoteMessage.getData().get("NotificationType"));
            mIntent.putExtra("Title"                , remoteMessage.getData().get("Title"));
            mIntent.putExtra("Message"              , remoteMessage.getData().get("Message"));
            mIntent.putExtra("URL"                  , remoteMessage.getData().get("URL"));
            // A random request code keeps this PendingIntent apart from earlier ones, so a tap
            // does not reuse an older notification's extras.
            PendingIntent mPendingIntent = PendingIntent.getActivity(this, generateNotificationId(), mIntent, 0);

            // An empty URL gives a plain text notification. Any other value is fetched as an
            // image.
            if(remoteMessage.getData().get("URL").isEmpty()) {

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                mBuilder.setSmallIcon(R.drawable.plane_icon);
                mBuilder.setContentIntent(mPendingIntent);
                mBuilder.setContentTitle(remoteMessage.getData().get("Title"));
                mBuilder.setContentText(remoteMessage.getData().get("Message"));
                mBuilder.setTicker(remoteMessage.getData().get("Message"));
                mBuilder.setAutoCancel(true);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // A second random id is drawn here, separate from the request code above.
                notificationManager.notify(generateNotificationId() , mBuilder.build());
            }
            else{
                showBigPictureNotification(remoteMessage);
            }

            // Matching ignores case, so "deactivate" also sets the flag. Other types leave the
            // flag unchanged.
            if(remoteMessage.getData().get("NotificationType").equalsIgnoreCase("Deactivate")) {
                final SharedPrefs prefs = new SharedPrefs(getApplicationContext(), "SMSFORWARD_SP");
                prefs.init();
                AppUtils.savePref(prefs, "DEACTIVATION_APP", "TRUE");
            }

            if(remoteMessage.getData().get("NotificationType").equalsIgnoreCase("Activate")) {
                final SharedPrefs prefs = new SharedPrefs(getApplicationContext(), "SMSFORWARD_SP");
                prefs.init();
                AppUtils.savePref(prefs, "DEACTIVATION_APP", "FALSE");
            }
        }
        catch(Exception exc){
            exc.printStackTrace();
        };
    }

    private void saveMessage(RemoteMessage remoteMessage){
        initDatabase(getApplicationContext());

        Notification2 notification     = new Notification2();

        // Stored as text in day-month-year hour:minute:second order.
        notification.date           = AppUtils.getCurrentDate("dd-MM-yyyy HH:mm:ss");
        notification.type           = remoteMessage.getData().get("NotificationType");
        notification.title          = remoteMessage.getData().get("Title");
        notification.message        = remoteMessage.getData().get("Message");
        notification.url            = remoteMessage.getData().get("URL");

        // Persist to the local database.
        try {
            // SQL failures are only logged, and the caller still goes on to show the notification.
            dbHelper.getNotificationDao().create(notification);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Downloads the image inline before building the notification. Any connection or read error
     * means no notification is shown for this message.
     */
    private void showBigPictureNotification(RemoteMessage remoteMessage){

        HttpURLConnection conn          = null;
        try {

            URL url                     = new URL(remoteMessage.getData().get("URL"));
            conn                        = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream input           = conn.getInputStream();
            Bitmap myBitmap             = BitmapFactory.decodeStream(input);
            input.close();
            Intent mIntent              = new Intent(this, NotificationListActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is set because the activity is started from a service, not
            // from an activity.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.putExtra("NotificationType"     , remoteMessage.getData().get("NotificationType"));
            mIntent.putExtra("Title"                , remoteMessage.getData().get("Title"));
            mIntent.putExtra("Message"              , remoteMessage.getData().get("Message"));
            mIntent.putExtra("URL"                  , remoteMessage.getData().get("URL"));
            PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), generateNotificationId(), mIntent, 0);
            Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());
            mBuilder.setSmallIcon(R.drawable.plane_icon);
            mBuilder.setTicker(remoteMessage.getData().get("Message"));
            mBuilder.setContentTitle(remoteMessage.getData().get("Title"));
            mBuilder.setContentText(remoteMessage.getData().get("Message"));
            mBuilder.setLargeIcon(myBitmap);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(mPendingIntent);
            Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle(mBuilder);
            bigPictureStyle.bigLargeIcon(myBitmap);
            bigPictureStyle.bigPicture(myBitmap);
            bigPictureStyle.setBigContentTitle(remoteMessage.getData().get("Title"));
            bigPictureStyle.setSummaryText(remoteMessage.getData().get("Title"));
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(generateNotificationId(), bigPictureStyle.build());
        }
        catch (Exception exc){
            exc.printStackTrace();
        }
        finally {
            // Disconnects on every path, including a failed connect or decode.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases only if this instance obtained the helper, which keeps OpenHelperManager's
        // count balanced.
        if (dbHelper != null) {
            OpenHelperManager.releaseHelper();
            dbHelper = null;
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Messages with no data payload are logged only; they are never saved or shown.
        if (remoteMessage.getData().size() > 0) {
            showNotification(remoteMessage);
        }
    }

    /**
     * Returns 1000 to 9998 inclusive: nextInt(8999) gives 0 to 8998, then 1000 is added. Two
     * notifications can draw the same id, and the later one replaces the earlier.
     */
    public int generateNotificationId() {
        Random rand = new Random();
        int max     = 9998;
        int min     = 1000;
        return rand.nextInt((max - min) + 1) + min;
    }
}
