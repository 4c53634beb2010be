package url.smsautoforwarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static url.smsautoforwarding.AppTestSupport.ICCS;
import static url.smsautoforwarding.AppTestSupport.app;

import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import url.smsautoforwarding.data.DatabaseHelper;
import url.smsautoforwarding.data.Rule;
import url.smsautoforwarding.util.AppUtils;

/** Forwarding matching SMS; the history and the log. */
@RunWith(RobolectricTestRunner.class)
public class ForwardingTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshAppWithTwoSims();
    }

    private void receive(String sender, String body, int subscriptionId) {
        app().sendBroadcast(AppTestSupport.smsReceived(sender, body, subscriptionId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void matchingSmsIsSentToEveryForwardToNumberAndShowsInHistoryAndDashboard() throws Exception {
        AppTestSupport.saveRule("+15550001111", "otp", ICCS[0], "5552220001; 5552220002", true);

        receive("+15550001111", "Your OTP is 1234", 1);

        ShadowSmsManager.TextSmsParams sent =
                shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentTextMessageParams();
        assertEquals("5552220002", sent.getDestinationAddress());
        assertEquals("Your OTP is 1234", sent.getText());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.finishBackgroundWork();
        assertEquals("1", ((TextView) activity.findViewById(R.id.tday_recieved_cnt)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.tday_forwarded_cnt)).getText().toString());

        activity.findViewById(R.id.layout_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView history = (ListView) activity.findViewById(R.id.smsList);
        assertEquals(2, history.getAdapter().getCount());
        String newest = history.getAdapter().getItem(0).toString();
        assertTrue(newest, newest.startsWith("To: 5552220002\nFrom: +15550001111\nYour OTP is 1234"));
        assertTrue(history.getAdapter().getItem(1).toString().startsWith("To: 5552220001"));
    }

    @Test
    public void smsThatMatchesNoRuleIsOnlyLogged() throws Exception {
        AppTestSupport.saveRule("+15559999999", "ANY", ICCS[0], "5552220001", true);
        AppTestSupport.saveRule("ANY", "invoice", ICCS[0], "5552220002", true);
        AppTestSupport.saveRule("ANY", "ANY", ICCS[1], "5552220003", true);
        AppTestSupport.saveRule("ANY", "ANY", ICCS[0], "5552220004", false);
        Rule deleted = AppTestSupport.saveRule("ANY", "ANY", ICCS[0], "5552220005", true);
        deleted.deleted = true;
        DatabaseHelper dbHelper = AppUtils.getDatabaseHelper(app());
        dbHelper.getRuleDao().update(deleted);

        receive("+15550001111", "Your OTP is 1234", 1);

        assertNull(shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentTextMessageParams());
        assertEquals(0, dbHelper.getOutQueueDao().countOf());
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        ListView received = (ListView) log.findViewById(R.id.smsList);
        assertEquals(1, received.getAdapter().getCount());
        assertTrue(received.getAdapter().getItem(0).toString().startsWith("From: +15550001111\nYour OTP is 1234"));
    }
}
