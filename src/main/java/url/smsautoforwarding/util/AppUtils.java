package url.smsautoforwarding.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import url.smsautoforwarding.SimIDSettingActivity;
import url.smsautoforwarding.data.DatabaseHelper;
import url.smsautoforwarding.data.Rule;

public class AppUtils {

    public static String getCurrentDate(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    public static boolean isDateBefore(String date, String limit, String format) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            return dateFormat.parse(date).before(dateFormat.parse(limit));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void savePref(SharedPrefs prefs, String key, String value) {
        prefs.putString(key, value);
        prefs.commit();
    }

    public static void applyPrefs(SharedPrefs prefs) {
        prefs.init();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    // Shows the text given as title or as message; safe to call off the main thread
    public static void showDialog(final Context context, final String title, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                if (!title.isEmpty()) {
                    builder.setTitle(title);
                }
                if (!message.isEmpty()) {
                    builder.setMessage(message);
                }
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            }
        });
    }

    public static void showSnackbar(Context context, View view, String text, int duration) {
        Snackbar.make(view, text, duration).show();
    }

    public static void showSnackbar(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }

    public static DatabaseHelper getDatabaseHelper(Context context) {
        return OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    // The rules that are not deleted
    public static PreparedQuery<Rule> buildRulesQuery(Context context) throws SQLException {
        Dao<Rule, Integer> ruleDao = getDatabaseHelper(context).getRuleDao();
        QueryBuilder<Rule, Integer> queryBuilder = ruleDao.queryBuilder();
        queryBuilder.where().eq("Delete", false);
        return queryBuilder.prepare();
    }

    public static int getRuleCount(Context context) {
        try {
            return getDatabaseHelper(context).getRuleDao().query(buildRulesQuery(context)).size();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    // Reads the device's SIM slots into SIM_DETAILS, keeping each slot's saved mobile number
    public static void fetchSimDetails(Context context, SharedPrefs prefs) {
        try {
            JSONArray saved = new JSONArray(prefs.getString("SIM_DETAILS", "[]"));
            JSONArray simDetails = new JSONArray();
            for (int slot = 0; slot < SimIDSettingActivity.getSimCount(context); slot++) {
                JSONObject savedSim = saved.optJSONObject(slot);
                JSONObject sim = new JSONObject();
                sim.put("SIM_SLOT_NUMBER", slot);
                sim.put("SIM_SUBSCRIPTION_ID", SimUtils.getSubscriptionId(context, slot));
                sim.put("SIM_IMEI_NUMBER", SimUtils.getSimImei(context, slot));
                sim.put("SIM_ICC_NUMBER", SimUtils.getSimIcc(context, slot));
                sim.put("SIM_MOBILE_NUMBER", savedSim == null ? "" : savedSim.optString("SIM_MOBILE_NUMBER"));
                simDetails.put(sim);
            }
            savePref(prefs, "SIM_DETAILS", simDetails.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Once the permissions are granted, does what needs them
    public static void refreshPermissionState(Context context, SharedPrefs prefs) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            fetchSimDetails(context, prefs);
        }
    }

    public static void refreshStats(Context context, SharedPrefs prefs) {
        try {
            DatabaseHelper dbHelper = getDatabaseHelper(context);
            savePref(prefs, "APP_MSGS_RECEIVED", String.valueOf(dbHelper.getInQueueDao().countOf()));
            savePref(prefs, "APP_MSGS_FORWARDED", String.valueOf(dbHelper.getOutQueueDao().countOf()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
