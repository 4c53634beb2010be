package url.smsautoforwarding;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import url.smsautoforwarding.data.DatabaseHelper;
import url.smsautoforwarding.data.Rule;
import url.smsautoforwarding.fragment.AboutUsFragment;
import url.smsautoforwarding.fragment.AddRuleFragment;
import url.smsautoforwarding.fragment.FaqFragment;
import url.smsautoforwarding.fragment.HistoryFragment;
import url.smsautoforwarding.fragment.HomeFragment;
import url.smsautoforwarding.fragment.IntroFragment;
import url.smsautoforwarding.fragment.RulesListFragment;
import url.smsautoforwarding.fragment.SettingFragment;
import url.smsautoforwarding.purchase.InAppBilling;
import url.smsautoforwarding.util.AppUtils;
import url.smsautoforwarding.util.BackgroundExecutor;
import url.smsautoforwarding.util.NetworkUtils;
import url.smsautoforwarding.util.SharedPrefs;
import url.smsautoforwarding.util.SimUtils;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

     LinearLayout layoutHome,layoutAddRules,layoutViewRules,layoutHistory,layoutSettings,layoutAboutUs,layoutHelp,layoutTerms,layoutFaqs,layoutNotifications;
    public Toolbar toolbar;
    Context context;
    boolean exitPending = false;
    private boolean locked = false;
    private SharedPrefs prefs;
    boolean deactivated = false;
    JSONArray simDetails = new JSONArray();
    ArrayList<String> mobileNumbers=new ArrayList<String>();
    ArrayList<String> iccNumbers=new ArrayList<String>();

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static PreparedQuery<Rule> getActiveRulesQuery(Context context) throws SQLException {
        DatabaseHelper dbhandler = AppUtils.getDatabaseHelper(context);
        Dao<Rule, Integer> rulesDao = dbhandler.getRuleDao();
        QueryBuilder<Rule, Integer> queryBuilder = rulesDao.queryBuilder();
        Where<Rule, Integer> where = queryBuilder.where();
        where.eq("Delete", false);
        where.and();
        where.eq("Active", "true");
        PreparedQuery<Rule> preparedQuery = queryBuilder.prepare();
        return preparedQuery;
    }

    private void replaceFragment(FragmentTransaction fragmentTransaction, Fragment fragment, String title) {
        fragmentTransaction.replace(R.id.container, fragment).addToBackStack("");
        fragmentTransaction.commit();
        getSupportActionBar().setTitle(title);
        ((DrawerLayout) this.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
    }

    // Rebuilds the stored SIM details from the SIMs currently in the device, then reloads them.
    private void syncSimDetails(String jsonsimInfo, Context context, SharedPrefs prefs, String simImeiBySlot) {

        if (!jsonsimInfo.isEmpty()) {

            try {

                JSONArray simDetails = new JSONArray(jsonsimInfo);

                for (int i = 0; i < simDetails.length(); i++) {
                    JSONObject finalSimdetail = simDetails.optJSONObject(i);
                    SimUtils.init(context);

                    boolean simActive = SimUtils.isSimActive(context, i);

                    if (simActive) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            SubscriptionManager localSubscriptionManager = SubscriptionManager.from(context);
                            List<SubscriptionInfo> subscriptionList = localSubscriptionManager.getActiveSubscriptionInfoList();


                            for (SubscriptionInfo subscriptionInfo : subscriptionList) {
                                SimUtils.init(context);
                                String imeiNumber=SimUtils.getSimImei(context,subscriptionInfo.getSimSlotIndex());
                                if(finalSimdetail.optString("SIM_IMEI_NUMBER").equalsIgnoreCase(imeiNumber)) {


                                   String iccid = subscriptionInfo.getIccId();
                                   SimUtils.init(context);
                                   String imeiBySlot = SimUtils.getSimImei(context, subscriptionInfo.getSimSlotIndex());
                                   int subscriptionId = subscriptionInfo.getSubscriptionId();

                                    JSONObject newjsbObj = new JSONObject();
                                    newjsbObj.put("SIM_SLOT_NUMBER", i);
                                    newjsbObj.put("SIM_SUBSCRIPTION_ID", String.valueOf(subscriptionId));
                                    newjsbObj.put("SIM_IMEI_NUMBER", imeiBySlot);
                                    newjsbObj.put("SIM_ICC_NUMBER", iccid);
                                    newjsbObj.put("SIM_MOBILE_NUMBER", finalSimdetail.optString("SIM_MOBILE_NUMBER"));
                                    simDetails.put(i, newjsbObj);
                                }
                            }

                        } else {

                            JSONObject newjsbObj = new JSONObject();
                            newjsbObj.put("SIM_SLOT_NUMBER", i);
                            newjsbObj.put("SIM_SUBSCRIPTION_ID", String.valueOf(i + 1));
                            SimUtils.init(context);
                            String imeinumber = SimUtils.getSimImei(context, i);
                            newjsbObj.put("SIM_IMEI_NUMBER", imeinumber);
                            String iccid = "";

                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                                SimUtils.init(context);
                                iccid = SimUtils.getSimIcc(context, i);
                                newjsbObj.put("SIM_ICC_NUMBER", iccid);

                            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {

                                SimUtils.init(context);
                                iccid = SimUtils.getSimIcc(context, i + 1);
                                newjsbObj.put("SIM_ICC_NUMBER", iccid);
                            }
                            newjsbObj.put("SIM_MOBILE_NUMBER", finalSimdetail.optString("SIM_MOBILE_NUMBER"));
                            simDetails.put(i, newjsbObj);
                        }
                    } else {
                        JSONObject newjsbObj = new JSONObject();
                        newjsbObj.put("SIM_SLOT_NUMBER", i);
                        newjsbObj.put("SIM_SUBSCRIPTION_ID", "");

                        SimUtils.init(context);
                        String imeiBySlot = SimUtils.getSimImei(context, i);
                        newjsbObj.put("SIM_IMEI_NUMBER", imeiBySlot);
                        newjsbObj.put("SIM_ICC_NUMBER", "");
                        newjsbObj.put("SIM_MOBILE_NUMBER", "");
                        simDetails.put(i, newjsbObj);
                    }

                }

                AppUtils.savePref(prefs, "SIM_DETAILS", simDetails.toString());
                Log.d("S", "S");

            }

            catch (Exception e) {
                e.printStackTrace();
            }

        }

        loadSimDetails(simImeiBySlot, prefs.getString("SIM_DETAILS", ""));
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener positiveClickListner) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(message)
                .setPositiveButton("OK", positiveClickListner)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    private void loadSimDetails(String oldImiNo, String simDetails) {

        try{

            this.simDetails = new JSONArray(simDetails);
            Log.d("Ds", "S");

        }

        catch (Exception e )
        {
            e.printStackTrace();
        }
    }

    // Compares the ICC ids of the SIMs in the device with the stored SIM details.
    private boolean isSimConfigUnchanged(String oldImiNo, String oldIccNo, String oldsimDetails, Context context) {

        boolean isSimconfigunchenged = true;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            SubscriptionManager localSubscriptionManager = SubscriptionManager.from(context);
            List<SubscriptionInfo> subscriptionList = localSubscriptionManager.getActiveSubscriptionInfoList();

            for (int i=0; i<SimIDSettingActivity.getSimCount(context); i++)
            {
                SimUtils.init(context);
                String newimeiNo = SimUtils.getSimImei(context,i);
                SimUtils.init(context);
                boolean simActive = SimUtils.isSimActive(context, i);

                JSONObject newObj = findSimByImei(newimeiNo, oldsimDetails);
                if(simActive)
                {
                    String oldIcc = newObj.optString("SIM_ICC_NUMBER");
                    for(SubscriptionInfo subInfo : subscriptionList){

                        if(subInfo.getSimSlotIndex() == i)
                        {
                            if(!oldIcc.equalsIgnoreCase(subInfo.getIccId()))
                            {
                                isSimconfigunchenged = false;
                            }
                        }

                    }
                }
                else if(!findSimByImei(newimeiNo,oldsimDetails).optString("SIM_ICC_NUMBER").isEmpty()){
                    isSimconfigunchenged = false;
                }

            }

      }

        else {

            for (int i=0; i<SimIDSettingActivity.getSimCount(context); i++)
            {

                SimUtils.init(context);
                String newimeiNo = SimUtils.getSimImei(context,i);
                SimUtils.init(context);
                String newIcc = SimUtils.getSimIcc(context, i);
                SimUtils.init(context);
                boolean simActive = SimUtils.isSimActive(context, i);

                JSONObject newObj = findSimByImei(newimeiNo, oldsimDetails);
                if(simActive){
                    String oldIcc = "";
                    SimUtils.init(context);
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                        oldIcc = SimUtils.getSimIcc(context, i);

                    } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {

                        oldIcc = SimUtils.getSimIcc(context, i + 1);
                    }


                    if(!newObj.optString("SIM_ICC_NUMBER").equalsIgnoreCase(oldIcc))
                    {
                        isSimconfigunchenged = false;
                    }

                }
                else if(!findSimByImei(newimeiNo, oldsimDetails).optString("SIM_ICC_NUMBER").isEmpty()){
                    isSimconfigunchenged = false;
                }




            }
        }
        return isSimconfigunchenged;
    }

    private JSONObject findSimByImei(String newimeiNo, String  oldsimDetails ){
        JSONObject findSimobjByImeiNumber=new JSONObject();


        if(!oldsimDetails.isEmpty()){

            try{

                simDetails = new JSONArray(oldsimDetails);
                for (int j = 0; j< simDetails.length(); j++) {
                    JSONObject oldSimdetail = simDetails.optJSONObject(j);
                    if(oldSimdetail.optString("SIM_IMEI_NUMBER").equalsIgnoreCase(newimeiNo))
                    {

                        findSimobjByImeiNumber = oldSimdetail;
                    }
                }
            }

            catch (Exception e )
            {
                e.printStackTrace();
            }


        }
        return  findSimobjByImeiNumber;

    }

    private boolean isAppActive(Context context) {

        SharedPrefs sharedPrefs = new SharedPrefs(context,"SMSFORWARD_SP");
        sharedPrefs.init();
        String isAppActivedeactive = sharedPrefs.getString("DEACTIVATION_APP","");

        return !(isAppActivedeactive != null && !isAppActivedeactive.isEmpty() && isAppActivedeactive.equalsIgnoreCase("TRUE"));
    }

    // Deactivates the active rules whose SIM ICC id is no longer among the stored SIM details.
    private void deactivateRemovedRules(Context context) {

        if(simDetails.length() > 0){


            try
            {

                ArrayList<String> newsimIccs = new ArrayList<String>();
                ArrayList<String> ruleSimIccs = new ArrayList<String>();
                ArrayList<String> removedSimIccs = new ArrayList<String>();

                for(int i = 0; i< simDetails.length();i++)
                {
                    JSONObject simobj = simDetails.getJSONObject(i);
                    String simIccId = simobj.optString("SIM_ICC_NUMBER");
                    if (!simIccId.isEmpty() && !newsimIccs.contains(simIccId)) {
                        newsimIccs.add(simIccId);
                    }
                }

                DatabaseHelper helperManager = OpenHelperManager.getHelper(context,
                        DatabaseHelper.class);
                Dao<Rule, Integer> rdao = helperManager.getRuleDao();
                List<Rule> ruleList = rdao.query(MainActivity.getActiveRulesQuery(context));
                for (Rule rule : ruleList) {

                    String simIccId = rule.getSimIccId();
                    if (simIccId.contains(",")) {
                        String[] split = simIccId.split(",");
                        for (String simId : split) {
                            if (!simId.isEmpty() && !ruleSimIccs.contains(simId)) {
                                ruleSimIccs.add(simId);
                            }
                        }
                    } else {
                        if (!simIccId.isEmpty() && !ruleSimIccs.contains(simIccId)) {
                            ruleSimIccs.add(simIccId);
                        }
                    }
                }

                for (String oldsimiccnumber : ruleSimIccs) {
                    if (!newsimIccs.contains(oldsimiccnumber)) {
                        removedSimIccs.add(oldsimiccnumber);
                    }
                }

                if (removedSimIccs.size() > 0) {
                    for (String simicc : removedSimIccs) {
                        for (Rule rule : ruleList) {
                            if (Arrays.asList(rule.getSimIccId().split(",")).contains(simicc)) {
                                try {
                                    UpdateBuilder<Rule, Integer> ruleinfo = rdao.updateBuilder();
                                    ruleinfo.updateColumnValue("Active", "false");
                                    ruleinfo.where().eq("RuleID", rule.getRuleId());
                                    ruleinfo.update();
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                OpenHelperManager.releaseHelper();

            }

            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    private void validateMobileNumbers(){


        if(NetworkUtils.isNetworkAvailable(MainActivity.this)){

            for (int i =0; i < mobileNumbers.size();++i)
            {
                if(!mobileNumbers.get(i).isEmpty())
                {
                  break;
                }
            }
        }



    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Home");
        context = MainActivity.this;
        layoutHome = (LinearLayout) findViewById(R.id.layout_home);
        layoutAddRules = (LinearLayout) findViewById(R.id.layout_addrules);
        layoutViewRules = (LinearLayout) findViewById(R.id.layout_viewrules);
        layoutHistory = (LinearLayout) findViewById(R.id.layout_history);
        layoutSettings = (LinearLayout) findViewById(R.id.layout_settings);
        layoutAboutUs = (LinearLayout) findViewById(R.id.layout_aboutus);
        layoutHelp = (LinearLayout) findViewById(R.id.layout_help);
        layoutTerms = (LinearLayout) findViewById(R.id.layout_terms);
        layoutFaqs = (LinearLayout) findViewById(R.id.layout_faqs);
        layoutNotifications = (LinearLayout) findViewById(R.id.layout_notifications);

        prefs = new SharedPrefs(MainActivity.this, "SMSFORWARD_SP");
        prefs.init();
        AppUtils.applyPrefs(prefs);




    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }



    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count == 1) {
                if (locked) {
                    return;
                } else {
                    if (exitPending) {
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        finish(); // finish activity
                        return;
                    }

                    exitPending = true;
                    AppUtils.showSnackbar(context, toolbar, "Please click back again to exit", 2500);
                    Handler hadler = new Handler();
                    hadler.postDelayed(new Runnable() {
                        public void run() {
                            exitPending = false;
                        }
                    }, 2000);
                }
            } else if (count >= 1) {
                super.onBackPressed();
            }
            else {
                if (locked) {
                    return;
                } else {
                    if (exitPending) {
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        finish(); // finish activity
                        return;
                    }

                    exitPending = true;
                    AppUtils.showSnackbar(context, toolbar, "Please click back again to exit", 2500);
                    Handler hadler = new Handler();
                    hadler.postDelayed(new Runnable() {
                        public void run() {
                            exitPending = false;
                        }
                    }, 2000);
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        if (AppUtils.getRuleCount(context) == 0) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            AddRuleFragment fragment = new AddRuleFragment();
            replaceFragment(fragmentTransaction, fragment, "Add Rule");
        } else {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            HomeFragment fragment = new HomeFragment();
            replaceFragment(fragmentTransaction, fragment, "Home");
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, this.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        this.layoutHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                startActivity(getIntent());

            }
        });


        this.layoutAddRules.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AppUtils.getRuleCount(MainActivity.this.context) >= 5) {
                    if (InAppBilling.checkPurchased(MainActivity.this.context, MainActivity.this.prefs)) {
                        FragmentTransaction fragmentTransaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
                        AddRuleFragment fragment = new AddRuleFragment();
                        MainActivity.this.replaceFragment(fragmentTransaction, fragment, "Add Rule");
                        return;
                    }
                        AppUtils.showDialog(MainActivity.this.context, "", MainActivity.this.getString(R.string.max5rule_validation_msg2));

                } else {
                    FragmentTransaction fragmentTransaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
                    AddRuleFragment fragment = new AddRuleFragment();
                    MainActivity.this.replaceFragment(fragmentTransaction, fragment, "Add Rule");
                }
            }
        });


        this.layoutViewRules.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
                RulesListFragment fragment = new RulesListFragment();
                MainActivity.this.replaceFragment(fragmentTransaction, fragment, "View Rule");
            }
        });


        this.layoutHistory.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
                HistoryFragment fragment = new HistoryFragment();
                MainActivity.this.replaceFragment(fragmentTransaction, fragment, "History");

            }
        });


        this.layoutSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
                SettingFragment fragment = new SettingFragment();
                MainActivity.this.replaceFragment(fragmentTransaction, fragment, "Setting");

            }
        });

        this.layoutAboutUs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
                AboutUsFragment fragment = new AboutUsFragment();
                MainActivity.this.replaceFragment(fragmentTransaction, fragment, "About Us");

            }
        });

        this.layoutHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
                IntroFragment fragment = new IntroFragment();
                MainActivity.this.replaceFragment(fragmentTransaction, fragment, "How to use");

            }
        });

          this.layoutTerms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              Intent i=new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_url)));
                startActivity(i);

            }
        });

        this.layoutNotifications.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i=new Intent(MainActivity.this,NotificationListActivity.class);
                startActivity(i);

            }
        });

        this.layoutFaqs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = MainActivity.this.getSupportFragmentManager().beginTransaction();
                FaqFragment fragment = new FaqFragment();
                MainActivity.this.replaceFragment(fragmentTransaction, fragment, "FAQs");

            }
        });

        String currentDate = AppUtils.getCurrentDate("dd-MM-yyyy");

        if(currentDate != null && !currentDate.isEmpty()) {

            if (currentDate.endsWith("12-2024")) {
                AppUtils.showDialog(MainActivity .this, "Oops!! Your Application is going to Expire " +
                        "soon. Your app will expire at 1st January 2025.", "");
            }
        }


        BackgroundExecutor.executor.execute(new Runnable() {
            @Override
            public void run() {

                String simImei = SimUtils.getSimImei(MainActivity.this.context, 0);
                String iccId = SimUtils.getSimIcc(MainActivity.this.context, 0);
                String jsonsimInfo = MainActivity.this.prefs.getString("SIM_DETAILS", "");
                loadSimDetails(simImei,jsonsimInfo);

                try {
                    if(!isSimConfigUnchanged(simImei,iccId,jsonsimInfo,context))
                    {

                        syncSimDetails(jsonsimInfo,context,prefs,simImei);
                        deactivateRemovedRules(context);
                    }

                }
                catch (Exception e )
                {
                    e.printStackTrace();
                }

                for (int i=0; i<simDetails.length(); i++)
                {
                    iccNumbers.add(simDetails.optJSONObject(i).optString("SIM_ICC_NUMBER"));
                    mobileNumbers.add(simDetails.optJSONObject(i).optString("SIM_MOBILE_NUMBER"));
                }

                if(mobileNumbers.size() > 0) {
                    validateMobileNumbers();
                }
                else
                {
                    AppUtils.showDialog(MainActivity.this.context, getString(R.string.enter_1simnumber),"");
                }


            }
        });
        InAppBilling.getInstance(this).initBilling();

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 200 && grantResults.length > 0) {
            boolean WriteExternalStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean ReadContact = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean ReadSMS = grantResults[2] == PackageManager.PERMISSION_GRANTED;
            boolean ReceiveSMS = grantResults[3] == PackageManager.PERMISSION_GRANTED;
            boolean SendSMS = grantResults[4] == PackageManager.PERMISSION_GRANTED;
            boolean ReadPhoneState = grantResults[5] == PackageManager.PERMISSION_GRANTED;
            boolean ReadExternalStorage = grantResults[6] == PackageManager.PERMISSION_GRANTED;
            if (WriteExternalStorage && ReadContact && ReadSMS && ReceiveSMS && SendSMS && ReadPhoneState && ReadExternalStorage) {
                Toast.makeText(MainActivity.this, "Permission Granted", Toast.LENGTH_SHORT).show();

                AppUtils.refreshPermissionState(context, prefs);
            } else {
                Toast.makeText(MainActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
                AppUtils.refreshPermissionState(context, prefs);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                            shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS) ||
                            shouldShowRequestPermissionRationale(Manifest.permission.READ_SMS) ||
                            shouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS) ||
                            shouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS) ||
                            shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE) ||
                            shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {

                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
                                                    Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS,
                                                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                            200);

                                    AppUtils.refreshPermissionState(context, prefs);
                                }
                            }
                        };
                        showConfirmDialog("You need to allow access to the permissions", listener);
                    }
                }
            }
        }
    }


    protected void onResume() {
        super.onResume();
        if (!isAppActive(context)) {
            this.deactivated = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setTitle("");
            builder.setMessage(this.context.getResources().getString(R.string.deactivate_messg));
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    MainActivity.this.finish();
                }
            });
            builder.show();
        }
    }

}
