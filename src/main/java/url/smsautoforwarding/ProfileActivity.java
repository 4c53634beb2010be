/*
 * Collects first name, last name, mobile number and email, stores them in the "SMSFORWARD_SP"
 * preferences, and moves setup on to SimIDSettingActivity. onCreate binds the form, reads the
 * "From" extra to learn whether the splash flow started it, and asks for READ_PHONE_STATE on
 * Android M and later. If a profile was already submitted, it fills the fields from preferences
 * and locks them. The submit button, shown only in the splash flow, needs the phone permission.
 * For a new profile it validates the input, wipes old data and saves; it then records the setup
 * flags and starts the next screen. Permission results produce a toast and, when Android advises a
 * rationale, a dialog that asks again.
 */
package url.smsautoforwarding;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import url.smsautoforwarding.data.DatabaseHelper;
import url.smsautoforwarding.util.AppUtils;
import url.smsautoforwarding.util.SharedPrefs;

public class ProfileActivity extends AppCompatActivity {
    /**
     * True only when the "From" extra equals "Splash", ignoring case. It hides or shows the submit
     * button and is passed on to SimIDSettingActivity.
     */
    boolean fromSplash = false;
    private EditText firstName;
    private EditText lastName;
    private EditText mobile;
    private EditText email;
    private Button submitButton;
    private CheckBox termsCheckBox;
    private TextView termsText;
    private Context context;
    private SharedPrefs prefs;
    private DatabaseHelper dbHelper = null;

    /**
     * The Cancel button has no listener, so it only dismisses the dialog.
     */
    private void showMessageDialog(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(ProfileActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    private boolean hasPhonePermission() {
        int result = ContextCompat.checkSelfPermission(ProfileActivity.this, android.Manifest.permission.READ_PHONE_STATE);

        return (result == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPhonePermission() {
        // Request code 200 must match the check in onRequestPermissionsResult, or the result is
        // ignored.
        ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{android.Manifest.permission.READ_PHONE_STATE},
                200);
    }

    /**
     * This method is to Save Profile Details to Shared Preferences
     */
    private void saveProfile() {
        // Values are trimmed before storing, so "  Ann " is saved as "Ann". The caller clears
        // preferences first, so these keys are written into an empty store.
        AppUtils.savePref(prefs, "PROFILE_SUBMITTED", "TRUE");
        AppUtils.savePref(prefs, "PROFILE_FNAME", firstName.getText().toString().trim());
        AppUtils.savePref(prefs, "PROFILE_LNAME", lastName.getText().toString().trim());
        AppUtils.savePref(prefs, "PROFILE_MOBILE", (mobile.getText().toString().trim()));
        AppUtils.savePref(prefs, "PROFILE_EMAIL", email.getText().toString().trim());
    }

    private void completeSetup() {
        AppUtils.savePref(prefs, "PROFILE_SUBMITTED", "TRUE");
        // A step value of "3" makes TourActivity send the next launch straight to
        // SimIDSettingActivity.
        AppUtils.savePref(prefs, "APP_STEPS_DONE", "3");
        AppUtils.savePref(prefs, "SINGLETIME_TOUR_DONE", "TRUE");
        AppUtils.savePref(prefs, "TERMS_ACCEPTED", "TRUE");
        Intent intent;
        intent = new Intent(ProfileActivity.this, SimIDSettingActivity.class);
        if (fromSplash) {
            intent.putExtra("From", "Splash");
        }
        startActivity(intent);
        // Finishing removes this screen, so Back from the next screen does not return to the form.
        finish();
    }

    private boolean validateInputs() {
        if (firstName.getText().toString().trim().isEmpty()) {
            firstName.setError("Please Enter First Name");
            firstName.requestFocus();
            return false;
        }
        if (lastName.getText().toString().trim().isEmpty()) {
            lastName.setError("Please Enter Last Name");
            lastName.requestFocus();
            AppUtils.showToast(ProfileActivity.this, "Please Enter Last Name");
            return false;
        }
        if (mobile.getText().toString().trim().isEmpty()) {
            mobile.setError("Please Enter Mobile Number");
            mobile.requestFocus();
            return false;
        }

        if (email.getText().toString().trim().isEmpty()) {
            email.setError("Please Enter Email Id");
            email.requestFocus();
            return false;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
            email.setError("Please Enter Valid Email Id");
            email.requestFocus();
            return false;
        }
        return true;
    }

    private void initDbHelper() {
        if (dbHelper == null) {
            // Uses context, so onCreate must assign context before calling this.
            dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
    }

    /**
     * This method is to create a Crash for testing
     */
    public void forceCrash(View view) {
        // Throws every time it is called. Nothing catches it, so the app process stops.
        throw new RuntimeException("This is a crash");
    }

    public void hideKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        try {
            // getCurrentFocus can be null when no view has focus; the resulting exception is
            // caught so the soft-input mode below is still set.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keeps the keyboard hidden when this window next gains focus, not just closing it now.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);
        getSupportActionBar().hide();
        context = this;
        prefs = new SharedPrefs(context, "SMSFORWARD_SP");
        prefs.init();
        initDbHelper();
        AppUtils.applyPrefs(prefs);
        firstName = (EditText) findViewById(R.id.firstname);
        lastName = (EditText) findViewById(R.id.lastName);
        mobile = (EditText) findViewById(R.id.mobileNumber);
        email = (EditText) findViewById(R.id.emailID);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        termsCheckBox = (CheckBox) findViewById(R.id.accept_cb);
        termsText = (TextView) findViewById(R.id.terms_tv);
        // Defaults to "" because getExtras returns null when no extras were sent; the exception
        // that causes is caught and from stays empty.
        String from = "";
        try {
            Bundle extras = getIntent().getExtras();
            from = extras.getString("From", "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        fromSplash = from.equalsIgnoreCase("Splash");
        // Runtime permission requests exist only from Android M (API 23); older versions grant
        // permissions at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPhonePermission()) {
                requestPhonePermission();
            }
        }
        // Read once here and captured by the click listener below, so the listener sees the value
        // from creation time.
        String submitted = prefs.getString("PROFILE_SUBMITTED", "");
        if (submitted.equalsIgnoreCase("TRUE")) {
            firstName.setText(prefs.getString("PROFILE_FNAME", ""));
            lastName.setText(prefs.getString("PROFILE_LNAME", ""));
            mobile.setText(prefs.getString("PROFILE_MOBILE", ""));
            email.setText(prefs.getString("PROFILE_EMAIL", ""));
            submitButton.setText("OK");
            firstName.setEnabled(false);
            lastName.setEnabled(false);
            email.setEnabled(false);
            mobile.setEnabled(false);
        }

        //This is to check Submit button visibility
        if (!fromSplash) {
            // Opened outside the splash flow, the screen only displays the profile.
            submitButton.setVisibility(View.GONE);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Without the permission a tap only asks for it again; the user must tap once more
                // after granting.
                if (!hasPhonePermission()) {
                    requestPhonePermission();
                } else {

                    if (!submitted.equalsIgnoreCase("TRUE")) {
                        if (!validateInputs()) {
                            return;
                        } else {
                            // Clears database tables with the "All" option and clears the
                            // preferences before saveProfile writes the new profile.
                            dbHelper.clearTables(dbHelper, "All");
                            prefs.clear();
                            saveProfile();
                        }
                    }

                    // Reached both for a newly saved profile and, via the "OK" button, for one
                    // submitted earlier.
                    completeSetup();
                }
            }
        });
        // The terms box is always checked and cannot be changed, and completeSetup stores
        // TERMS_ACCEPTED as "TRUE".
        termsCheckBox.setEnabled(false);
        termsCheckBox.setTextColor(getResources().getColor(R.color.black));
        termsCheckBox.setChecked(true);
        // Html.fromHtml turns "&amp;" into "&" and underlines "Terms Of Usage" as a link hint.
        termsText.setText(Html.fromHtml("I have Read &amp;  I Agree to the <u>Terms Of Usage</u> of this APP"));
        termsText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.terms_url)));
                startActivity(i);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 200 is handled; an empty grantResults array, as from an interrupted
        // request, is ignored.
        if (requestCode == 200) {
            //Handling permission result
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Toast.makeText(ProfileActivity.this, "Permission Granted", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //Displaying another toast if permission is not granted
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Toast.makeText(ProfileActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
                        // Android returns true here only after an earlier denial without "don't
                        // ask again", so a permanent denial shows just the toast.
                        if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_PHONE_STATE)) {
                            showMessageDialog(getString(R.string.permission_message),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // requestPermissions on Activity needs API 23, so the
                                            // call keeps its own version check.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE},
                                                        200);
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the keyboard does not open over the form when the screen
        // returns.
        hideKeyboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the getHelper call in initDbHelper; resetting to null prevents a second
        // release.
        if (dbHelper != null) {
            OpenHelperManager.releaseHelper();
            dbHelper = null;
        }
    }
}
