package url.smsautoforwarding;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;

import url.smsautoforwarding.util.AppUtils;
import url.smsautoforwarding.util.SharedPrefs;

/**
 * The mobile number of each SIM slot.
 */
public class SimIDSettingActivity extends AppCompatActivity {

    private SharedPrefs prefs;
    private LinearLayout simNumbersLayout;
    private boolean fromSplash;

    public static int getSimCount(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 1;
        }
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneCount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sim_setting);
        getSupportActionBar().setTitle("SIM Settings");
        prefs = new SharedPrefs(this, "SMSFORWARD_SP");
        prefs.init();
        fromSplash = "Splash".equalsIgnoreCase(getIntent().getStringExtra("From"));
        simNumbersLayout = (LinearLayout) findViewById(R.id.simNumbersLinear);

        AppUtils.fetchSimDetails(this, prefs);
        try {
            JSONArray simDetails = new JSONArray(prefs.getString("SIM_DETAILS", "[]"));
            for (int slot = 0; slot < simDetails.length(); slot++) {
                EditText number = new EditText(this);
                number.setHint("SIM " + (slot + 1) + " Mobile Number");
                number.setInputType(InputType.TYPE_CLASS_PHONE);
                number.setText(simDetails.getJSONObject(slot).optString("SIM_MOBILE_NUMBER"));
                simNumbersLayout.addView(number);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        findViewById(R.id.saveSimBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNumbers();
            }
        });
    }

    private String getNumber(int slot) {
        if (slot >= simNumbersLayout.getChildCount()) {
            return "";
        }
        return ((EditText) simNumbersLayout.getChildAt(slot)).getText().toString().trim();
    }

    private void saveNumbers() {
        if (getNumber(0).isEmpty() && getNumber(1).isEmpty()) {
            AppUtils.showToast(this, getString(R.string.enter_1simnumber));
            return;
        }
        try {
            JSONArray simDetails = new JSONArray(prefs.getString("SIM_DETAILS", "[]"));
            for (int slot = 0; slot < simDetails.length(); slot++) {
                simDetails.getJSONObject(slot).put("SIM_MOBILE_NUMBER", getNumber(slot));
            }
            AppUtils.savePref(prefs, "SIM_DETAILS", simDetails.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppUtils.savePref(prefs, "FIRST_SIM_MOBILENUMBER", getNumber(0));
        AppUtils.savePref(prefs, "SECOND_SIM_MOBILENUMBER", getNumber(1));
        if (fromSplash) {
            AppUtils.savePref(prefs, "APP_STEPS_DONE", "4");
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("From", "Splash");
            startActivity(intent);
        }
        finish();
    }
}
