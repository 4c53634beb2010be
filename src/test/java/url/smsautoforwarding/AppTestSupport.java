package url.smsautoforwarding;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import url.smsautoforwarding.data.DatabaseHelper;
import url.smsautoforwarding.data.Rule;
import url.smsautoforwarding.util.AppUtils;
import url.smsautoforwarding.util.BackgroundExecutor;

/** What the tests share: a fresh app with its permissions, the device's SIMs, stored SIM details, rules and SMS. */
public final class AppTestSupport {

    public static final String[] IMEIS = {"356938035643809", "356938035643817"};
    public static final String[] ICCS = {"8991101200003204510", "8991101200003204528"};
    public static final String[] NUMBERS = {"5550000001", "5550000002"};

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new database for this test's application, and every permission the app asks for. */
    public static void freshApp() {
        OpenHelperManager.getHelper(app(), DatabaseHelper.class).close();
        OpenHelperManager.setHelper(null);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** freshApp() on a device with two SIMs, both stored in SIM_DETAILS with NUMBERS. */
    public static void freshAppWithTwoSims() throws Exception {
        freshApp();
        setDeviceSims(IMEIS, ICCS);
        saveSimDetails(IMEIS, ICCS, NUMBERS);
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences("SMSFORWARD_SP", Context.MODE_PRIVATE);
    }

    /** A device with one slot for each IMEI; slot i holds subscription i + 1 with ICC id iccIds[i], or is empty when that is null. */
    public static void setDeviceSims(String[] imeis, String[] iccIds) {
        TelephonyManager telephonyManager = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setPhoneCount(imeis.length);
        java.util.List<SubscriptionInfo> active = new java.util.ArrayList<>();
        for (int slot = 0; slot < imeis.length; slot++) {
            shadowOf(telephonyManager).setImei(slot, imeis[slot]);
            if (iccIds[slot] != null) {
                active.add(SubscriptionInfoBuilder.newBuilder().setId(slot + 1).setSimSlotIndex(slot)
                        .setIccId(iccIds[slot]).buildSubscriptionInfo());
            }
        }
        shadowOf(app().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(active);
    }

    /** SIM_DETAILS as the SIM settings screen saves it: slot i with subscription i + 1. */
    public static void saveSimDetails(String[] imeis, String[] iccIds, String[] numbers) throws Exception {
        JSONArray simDetails = new JSONArray();
        for (int slot = 0; slot < imeis.length; slot++) {
            simDetails.put(new JSONObject().put("SIM_SLOT_NUMBER", slot)
                    .put("SIM_SUBSCRIPTION_ID", String.valueOf(slot + 1)).put("SIM_IMEI_NUMBER", imeis[slot])
                    .put("SIM_ICC_NUMBER", iccIds[slot]).put("SIM_MOBILE_NUMBER", numbers[slot]));
        }
        prefs().edit().putString("SIM_DETAILS", simDetails.toString()).commit();
    }

    public static Rule saveRule(String sender, String text, String simIccIds, String forwardTo, boolean active)
            throws Exception {
        Rule rule = new Rule();
        rule.sender = sender;
        rule.smsBody = text;
        rule.simIccId = simIccIds;
        rule.forwardTo = forwardTo;
        rule.dateTime = AppUtils.getCurrentDate("dd-MMM-yyy HH:mm:ss");
        rule.active = String.valueOf(active);
        AppUtils.getDatabaseHelper(app()).getRuleDao().create(rule);
        return rule;
    }

    /** Runs what the app has posted to its background executor, then what that posted to the main thread. */
    public static void finishBackgroundWork() throws Exception {
        BackgroundExecutor.executor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An SMS_RECEIVED broadcast of one GSM SMS from a plain phone number, received on a subscription. */
    public static Intent smsReceived(String sender, String body, int subscriptionId) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String digits = sender.replace("+", "");
        pdu.write(0x00);                                  // no SMSC
        pdu.write(0x04);                                  // SMS-DELIVER
        pdu.write(digits.length());
        pdu.write(sender.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0x0F;
            pdu.write((high << 4) | low);
        }
        pdu.write(0x00);                                  // protocol id
        pdu.write(0x08);                                  // UCS-2 text
        byte[] timestamp = {0x62, 0x21, 0x01, 0x21, 0x43, 0x65, 0x00};
        pdu.write(timestamp, 0, timestamp.length);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text, 0, text.length);

        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        intent.putExtra("subscription", subscriptionId);
        return intent;
    }

    private AppTestSupport() {
    }
}
