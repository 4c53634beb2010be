/*
 * Shows the stored forwarding rules in a vertical list, opens the add-rule screen from the
 * floating button, and asks for the SMS, contacts, phone-state and storage permissions. Views and
 * shared preferences are set up in onCreateView, and every onResume reloads the rules from the
 * ORMLite database into a new adapter, so rules added on the add screen appear on return. The
 * fragment hands itself to each adapter as both toggle and delete listener, so deleting a row
 * calls back here to reload the list. The database helper is fetched lazily and released in
 * onDestroy, which is why each database path first calls initDatabase.
 */
package url.smsautoforwarding.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.List;

import url.smsautoforwarding.MainActivity;
import url.smsautoforwarding.R;
import url.smsautoforwarding.adapter.RuleAdapter;
import url.smsautoforwarding.purchase.InAppBilling;
import url.smsautoforwarding.data.DatabaseHelper;
import url.smsautoforwarding.data.Rule;
import url.smsautoforwarding.util.AppUtils;
import url.smsautoforwarding.util.SharedPrefs;

public class RulesListFragment extends Fragment implements RuleAdapter.DeleteListener,RuleAdapter.ToggleListener{

    private Context context;
    FloatingActionButton addRuleButton;
    private RecyclerView rulesList;
    private SharedPrefs prefs;
    public static boolean isFirstLaunch;
    private RecyclerView.Adapter rulesAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Static, so it is shared by every instance; initViews resets it to an empty list each time a
     * view is created.
     */
    public static ArrayList<String> ruleNames;
    /**
     * Both listeners hold this fragment, assigned in initViews, and are passed into every
     * RuleAdapter built by loadRules.
     */
    RuleAdapter.ToggleListener refreshListener;
    RuleAdapter.DeleteListener dataListener;
    /**
     * Stays null until initDatabase runs and is set back to null after release, so the null check
     * in initDatabase decides whether a helper is fetched.
     */
    private DatabaseHelper dbHelper = null;

    /**
     * Replaces whatever the container shows and adds the step to the back stack, so Back returns
     * to this list and onResume reloads it; the title line casts the context, so the host must be
     * MainActivity.
     */
    private void showFragment(FragmentTransaction transaction, Fragment fragment, String title) {
        transaction.replace(R.id.container, fragment).addToBackStack("");
        transaction.commit();
        ((MainActivity) context).getSupportActionBar().setTitle(title);
    }

    /**
     * The Cancel button has a null listener, so it only dismisses the dialog and requests nothing.
     */
    private void showDialog(final String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
    /**
     * The null check means one getHelper per fragment instance, matched by the single
     * releaseHelper in onDestroy.
     */
    private void initDatabase(){
            if (dbHelper == null) {
                dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            }
    }
    /**
     * Returns false at the first of the seven permissions that is not granted, so true means every
     * one is granted.
     */
    private boolean hasPermissions() {
        int res = 0;
        //string array of permissions,
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.SEND_SMS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE};

        for (String perms : permissions) {
            res = ContextCompat.checkSelfPermission(getActivity(), perms);
            if (!(res == PackageManager.PERMISSION_GRANTED)) {
                return false;
            }
        }
        return true;
    }
    /**
     * The order of this array matters: onRequestPermissionsResult reads grantResults by index in
     * this same order, and request code 200 is the value it switches on.
     */
    private void requestAppPermissions() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.SEND_SMS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(getActivity(), permissions, 200);
    }
    /**
     * Builds a new adapter on each call instead of updating the old one; if the query or database
     * access throws, the exception is printed and the list keeps its previous adapter.
     */
    private void loadRules(){
        try {
            initDatabase();
            List<Rule> rulesData = dbHelper.getRuleDao().query(AppUtils.buildRulesQuery(context));
            rulesAdapter = new RuleAdapter(context, rulesData, refreshListener,dataListener);
            rulesList.setAdapter(rulesAdapter);
            rulesAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initViews(View view) {
        // Context is set first because the preferences, the layout manager and the database helper
        // all need it.
        context = getActivity();
        prefs = new SharedPrefs(context,"SMSFORWARD_SP");
        prefs.init();
        rulesList = (RecyclerView) view.findViewById(R.id.listRulesMaster);
        addRuleButton = (FloatingActionButton) view.findViewById(R.id.addForwardRule);
        ruleNames = new ArrayList<>();
        layoutManager = new LinearLayoutManager(context);
        rulesList.setLayoutManager(layoutManager);
        refreshListener = this;
        dataListener = this;
        initDatabase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard_rules_list,null);
        try {
            initViews(view);
        }catch (Exception e){
            e.printStackTrace();
        }
        addRuleButton.bringToFront();
        addRuleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FragmentTransaction transaction;
                    Fragment fragment;
                    // The free limit is five rules: with four rules the add screen opens directly;
                    // with five or more it opens only when a purchase is recorded, otherwise the
                    // limit message is shown.
                    if (AppUtils.getRuleCount(getActivity()) >= 5) {
                        if(InAppBilling.checkPurchased(context,prefs)) {
                            transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragment = new AddRuleFragment();
                            showFragment(transaction, fragment, "Add Rule");
                        }else
                            AppUtils.showDialog(context,"",getString(R.string.max5rule_validation_msg2));

                    } else {
                        transaction = getActivity().getSupportFragmentManager().beginTransaction();
                         fragment = new AddRuleFragment();
                        showFragment(transaction, fragment, "Add Rule");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        // Runs on every view creation, so the request repeats until all seven permissions are
        // granted.
        if (!hasPermissions()) {
            requestAppPermissions();
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:
                // An empty result array means the request was cancelled, so nothing is reported;
                // indices 0 to 6 follow the order used in requestAppPermissions.
                if (grantResults.length > 0) {
                    boolean WriteExternalStorage = grantResults[0]
                            == PackageManager.PERMISSION_GRANTED;
                    boolean ReadContact = grantResults[1]
                            == PackageManager.PERMISSION_GRANTED;
                    boolean ReadSMS = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean ReceiveSMS = grantResults[3]
                            == PackageManager.PERMISSION_GRANTED;
                    boolean SendSMS = grantResults[4] == PackageManager.PERMISSION_GRANTED;
                    boolean ReadPhoneState = grantResults[5]
                            == PackageManager.PERMISSION_GRANTED;
                    boolean ReadExternalStorage = grantResults[6] == PackageManager.PERMISSION_GRANTED;
                    if (WriteExternalStorage && ReadContact && ReadSMS
                            && ReceiveSMS && SendSMS && ReadPhoneState
                            && ReadExternalStorage) {

                        Toast.makeText(getActivity(), "Permission Granted", Toast.LENGTH_SHORT)
                                .show();


                    } else {

                        Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT)
                                .show();

                        // Rationale checks exist only from API 23; each returns false once the
                        // user chose not to be asked again, so if all are permanently denied only
                        // the toast appears.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    || shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)
                                    || shouldShowRequestPermissionRationale(Manifest.permission.READ_SMS)
                                    || shouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS)
                                    || shouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS)
                                    || shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)
                                    || shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                showDialog("You need to allow access to the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                            Manifest.permission.READ_CONTACTS,
                                                            Manifest.permission.READ_SMS,
                                                            Manifest.permission.RECEIVE_SMS,
                                                            Manifest.permission.SEND_SMS,
                                                            Manifest.permission.READ_PHONE_STATE,
                                                            Manifest.permission.READ_EXTERNAL_STORAGE};
                                                    // The fragment's own requestPermissions is used so
                                                    // the result comes back to this fragment's
                                                    // onRequestPermissionsResult with the same code 200.
                                                    requestPermissions(permissions,
                                                            200);

                                                }
                                            }
                                        });
                            }
                        }


                    }


                }

                break;
        }
    }

    /**
     * Called by the adapter when a rule's switch changes; it loads every rule and reads its active
     * flag, and an exception for one rule is printed without stopping the loop.
     */
    @Override
    public void onRuleToggled(boolean active) {
        try {
            initDatabase();
            List<Rule> rules = dbHelper.getRuleDao().queryForAll();
            for(Rule rule:rules){
                try {
                    // the results of these checks are not used
                    rule.getActive().equalsIgnoreCase("True");
                    rule.getActive().equalsIgnoreCase("False");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            rules.size();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called by the adapter after it deletes a rule; the list is rebuilt from the database before
     * the toast so the removed row is gone.
     */
    @Override
    public void onRuleDeleted() {
        loadRules();
        AppUtils.showToast(context, "Rule Deleted Successfully.");
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    /**
     * A missing FIRST_TIME_ENTER key reads as "TRUE", so the first resume ever sets
     * ALL_ACTIVE_STATUS to "TRUE" and marks the flag "FALSE" so that this happens only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadRules();
        if(prefs.getString("FIRST_TIME_ENTER", "TRUE").equalsIgnoreCase("TRUE")) {
            AppUtils.savePref(prefs, "FIRST_TIME_ENTER", "FALSE");
            AppUtils.savePref(prefs, "ALL_ACTIVE_STATUS", "TRUE");
        }
        ((MainActivity) context).getSupportActionBar().setTitle("View Rules");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releasing the helper here balances the single getHelper in initDatabase; clearing the
        // field stops a second release.
        super.onDestroy();
        if (dbHelper != null) {
            OpenHelperManager.releaseHelper();
            dbHelper = null;
        }
    }
}
