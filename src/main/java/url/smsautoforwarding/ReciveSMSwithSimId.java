package url.smsautoforwarding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import url.smsautoforwarding.data.DatabaseHelper;
import url.smsautoforwarding.data.ForwardedSms;
import url.smsautoforwarding.data.InQueue;
import url.smsautoforwarding.data.Rule;
import url.smsautoforwarding.util.AppUtils;
import url.smsautoforwarding.util.SharedPrefs;

/**
 * Receives each SMS, logs it, and forwards it to the numbers of every active rule that it matches.
 */
public class ReciveSMSwithSimId extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length == 0) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            body.append(message.getMessageBody());
        }
        String sender = messages[0].getOriginatingAddress();
        int subscriptionId = intent.getIntExtra("subscription", -1);
        SharedPrefs prefs = new SharedPrefs(context, "SMSFORWARD_SP");
        prefs.init();
        String simIccId = getSimIcc(prefs, subscriptionId);
        String dateTime = AppUtils.getCurrentDate("dd-MMM-yyyy HH:mm:ss");

        try {
            DatabaseHelper dbHelper = AppUtils.getDatabaseHelper(context);
            InQueue received = new InQueue();
            received.sender = sender;
            received.smsBody = body.toString();
            received.simIccId = simIccId;
            received.smsDateTime = dateTime;
            dbHelper.getInQueueDao().create(received);

            List<Rule> rules = dbHelper.getRuleDao().query(MainActivity.getActiveRulesQuery(context));
            for (Rule rule : rules) {
                if (matches(rule, sender, received.smsBody, simIccId)) {
                    for (String number : rule.getForwardTo().split("; ")) {
                        send(subscriptionId, number, received.smsBody);
                        ForwardedSms forwarded = new ForwardedSms();
                        forwarded.forwardTo = number;
                        forwarded.sender = sender;
                        forwarded.smsBody = received.smsBody;
                        forwarded.simIccId = simIccId;
                        forwarded.smsDateTime = dateTime;
                        dbHelper.getOutQueueDao().create(forwarded);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        AppUtils.refreshStats(context, prefs);
    }

    // The ICC id that SIM_DETAILS gives for the subscription
    private static String getSimIcc(SharedPrefs prefs, int subscriptionId) {
        try {
            JSONArray simDetails = new JSONArray(prefs.getString("SIM_DETAILS", "[]"));
            for (int i = 0; i < simDetails.length(); i++) {
                JSONObject sim = simDetails.getJSONObject(i);
                if (sim.optString("SIM_SUBSCRIPTION_ID").equals(String.valueOf(subscriptionId))) {
                    return sim.optString("SIM_ICC_NUMBER");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static boolean matches(Rule rule, String sender, String body, String simIccId) {
        boolean senderMatches = rule.getSender().equalsIgnoreCase("ANY") || rule.getSender().equalsIgnoreCase(sender);
        boolean textMatches = rule.getSmsBody().equalsIgnoreCase("ANY")
                || body.toLowerCase().contains(rule.getSmsBody().toLowerCase());
        boolean simMatches = Arrays.asList(rule.getSimIccId().split(",")).contains(simIccId);
        return senderMatches && textMatches && simMatches;
    }

    private static void send(int subscriptionId, String number, String body) {
        SmsManager smsManager = subscriptionId == -1
                ? SmsManager.getDefault() : SmsManager.getSmsManagerForSubscriptionId(subscriptionId);
        ArrayList<String> parts = smsManager.divideMessage(body);
        if (parts.size() > 1) {
            smsManager.sendMultipartTextMessage(number, null, parts, null, null);
        } else {
            smsManager.sendTextMessage(number, null, body, null, null);
        }
    }
}
