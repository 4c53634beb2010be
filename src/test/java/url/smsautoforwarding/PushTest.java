package url.smsautoforwarding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static url.smsautoforwarding.AppTestSupport.app;
import static url.smsautoforwarding.AppTestSupport.prefs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import url.smsautoforwarding.data.Notification2;
import url.smsautoforwarding.firebase.MyFirebaseMessagingService;
import url.smsautoforwarding.util.AppUtils;

/** Push notifications and the notifications list. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() {
        AppTestSupport.freshApp();
    }

    private static void push(String type, String title, String message, String url) {
        Intent intent = new Intent(app(), MyFirebaseMessagingService.class).putExtra("NotificationType", type)
                .putExtra("Title", title).putExtra("Message", message).putExtra("URL", url);
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static Notification posted(String title) {   // the app's ids are random: the list has no order
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().stream()
                .filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
    }

    private static String listed(NotificationListActivity activity) {   // titles, top first
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.orderlist);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.notiTitleTv)).getText()).append(';');
        }
        return rows.toString();
    }

    @Test
    public void pushedMessageIsSavedPostedAndListedNewestFirst() throws Exception {
        push("Info", "Older", "First message", "");
        push("Info", "Offer", "Upgrade today", "");

        Notification2 saved = AppUtils.getDatabaseHelper(app()).getNotificationDao().queryForAll().get(1);
        assertEquals("Info|Offer|Upgrade today|", saved.type + "|" + saved.title + "|" + saved.message + "|" + saved.url);
        Notification notification = posted("Offer");
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationListActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals("Offer;Older;", listed(Robolectric.buildActivity(NotificationListActivity.class, tapped).setup().get()));
    }

    @Test
    public void searchFiltersByTitleOrMessage() {
        push("Info", "Offer", "Upgrade today", "");
        push("Info", "Maintenance", "Servers down tonight", "");
        NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        EditText search = (EditText) list.findViewById(R.id.edittextsearch);
        search.setText("OFFER");
        assertEquals("Offer;", listed(list));
        search.setText("tonight");
        assertEquals("Maintenance;", listed(list));
    }

    @Test
    public void deactivateMakesMainActivityShowTheMessageAndActivateLiftsIt() throws Exception {
        String[] imei = {"356938035643809"}, icc = {"8991101200003204510"};
        AppTestSupport.setDeviceSims(imei, icc);
        AppTestSupport.saveSimDetails(imei, icc, new String[]{"5550000001"});

        push("Deactivate", "Service ended", "The app is switched off", "");
        assertEquals("TRUE", prefs().getString("DEACTIVATION_APP", ""));
        Robolectric.buildActivity(MainActivity.class).setup();
        AppTestSupport.finishBackgroundWork();
        assertEquals(app().getString(R.string.deactivate_messg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        push("Activate", "Service back", "The app is on again", "");
        assertEquals("FALSE", prefs().getString("DEACTIVATION_APP", ""));
    }

    @Test
    public void messageWithPictureUrlPostsBigPicture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/offer.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            png.writeTo(exchange.getResponseBody());
            exchange.close();
        });
        server.start();
        try {
            push("Info", "Offer", "See the picture", "http://127.0.0.1:" + server.getAddress().getPort() + "/offer.png");
        } finally {
            server.stop(0);
        }

        Notification notification = posted("Offer");
        assertEquals("android.app.Notification$BigPictureStyle",
                notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(40, ((Bitmap) notification.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
    }
}
