/*
 * Shows a home dashboard of message and rule counts and sends taps on its tiles to other screens.
 * bindViews sets the context, opens the shared preferences and takes one database helper, and
 * onCreateView then fills each counter. Today's counts and the rule count come from static methods
 * that each take and release their own helper around a single query. Lifetime totals and SIM
 * details are read from shared preferences instead. The helper taken at bind time is held until
 * onDestroy.
 */
package url.smsautoforwarding.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;

import url.smsautoforwarding.MainActivity;
import url.smsautoforwarding.R;
import url.smsautoforwarding.SimIDSettingActivity;
import url.smsautoforwarding.data.DatabaseHelper;
import url.smsautoforwarding.data.ForwardedSms;
import url.smsautoforwarding.data.InQueue;
import url.smsautoforwarding.purchase.InAppBilling;
import url.smsautoforwarding.util.AppUtils;
import url.smsautoforwarding.util.SharedPrefs;

public class HomeFragment extends Fragment {

    /**
     * Set in bindViews to the hosting activity. navigateTo and onResume cast it to MainActivity,
     * so this fragment has to be hosted there.
     */
    Context context;
    /**
     * Taken once in initDbHelper and released once in onDestroy, so this fragment's getHelper and
     * releaseHelper calls stay paired for OpenHelperManager's usage count.
     */
    private DatabaseHelper dbHelper = null;
    private SharedPrefs prefs;
    private TextView todayReceivedText;
    private TextView todayForwardedText;
    private TextView rulesCountText;
    private TextView overallForwardedText;
    private TextView overallReceivedText;
    private TextView activeSimText;
    private Button addRuleButton;
    private LinearLayout upgradeNowLayout;
    private LinearLayout msgForwardedLayout;
    private LinearLayout overallReceivedLayout;
    private LinearLayout rulesLayout;
    private LinearLayout activeSimLayout;
    private LinearLayout todayReceivedLayout;
    private LinearLayout todayForwardedLayout;
    private LinearLayout upgradeLayout;
    private LinearLayout moreLayout;

    /**
     * Replaces whatever is in the container with the target page and pushes the change onto the
     * back stack, so Back returns to this dashboard. The action bar title is set right after
     * commit, without waiting for the transaction to run.
     */
    private void navigateTo(FragmentTransaction transaction, Fragment fragment, String pageName) {
        transaction.replace(R.id.container, fragment).addToBackStack("");
        transaction.commit();
        ((MainActivity) context).getSupportActionBar().setTitle(pageName);
    }

    private void initDbHelper() {
        // The null guard keeps this to a single acquisition, which matches the single release in
        // onDestroy.
        if (dbHelper == null)
            dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    /**
     * Runs today's in-queue query and returns the number of rows it finds. The helper is taken
     * just for this call and released after a successful query, so calling it from a static
     * context does not keep the helper open.
     */
    public static int countTodayReceived(Context context) {
        List result = null;
        try {
            final DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            result = dbHelper.getInQueueDao().query(buildTodayReceivedQuery(context));
            OpenHelperManager.releaseHelper();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.size();
    }

    private void bindViews(View view) {
        // The context must be set first, because the preferences and the database helper below are
        // both created from it.
        context = getActivity();
        prefs = new SharedPrefs(context, "SMSFORWARD_SP");
        // init is called before any getString on these preferences.
        prefs.init();
        initDbHelper();
        todayReceivedText = (TextView) view.findViewById(R.id.tday_recieved_cnt);
        todayForwardedText = (TextView) view.findViewById(R.id.tday_forwarded_cnt);
        rulesCountText = (TextView) view.findViewById(R.id.rules_cnt);
        overallForwardedText = (TextView) view.findViewById(R.id.overall_forwarded_cnt);
        addRuleButton = (Button) view.findViewById(R.id.add_sms_forward_rule);
        overallReceivedText = (TextView) view.findViewById(R.id.overall_mesgs_recvd);
        activeSimText = (TextView) view.findViewById(R.id.active_sim);
        moreLayout = (LinearLayout) view.findViewById(R.id.moreLinear);
        upgradeNowLayout = (LinearLayout) view.findViewById(R.id.upgradeNowBtn);
        msgForwardedLayout = (LinearLayout) view.findViewById(R.id.msg_fwrd_Linear);
        overallReceivedLayout = (LinearLayout) view.findViewById(R.id.overall_mesgs_recvd_lne);
        rulesLayout = (LinearLayout) view.findViewById(R.id.rules_Linear);
        activeSimLayout = (LinearLayout) view.findViewById(R.id.active_sim_Linear);
        todayReceivedLayout = (LinearLayout) view.findViewById(R.id.today_msg_rcvd_Linear);
        todayForwardedLayout = (LinearLayout) view.findViewById(R.id.today_msg_fwrd_Linear);
        upgradeLayout = (LinearLayout) view.findViewById(R.id.upgradeLinear);
    }

    /**
     * Matches any row whose SMSDateTime text contains today's date, formatted with the pattern
     * dd-MMM-yyyy and wrapped in % wildcards. A stored value of the form "<that date> 10:15"
     * therefore matches. The match depends on the stored timestamps containing the date in exactly
     * this format.
     */
    public static PreparedQuery<InQueue> buildTodayReceivedQuery(Context context) throws SQLException {
        DatabaseHelper dbHelper = AppUtils.getDatabaseHelper(context);
        QueryBuilder queryBuilder = dbHelper.getInQueueDao().queryBuilder();
        Where where = queryBuilder.where();

        // matches rows whose SMSDateTime contains today's date
        String filterKeyword = AppUtils.getCurrentDate("dd-MMM-yyyy");
        where.like("SMSDateTime", "%" + filterKeyword + "%");
        return queryBuilder.prepare();
    }

    /**
     * Works like countTodayReceived, but runs against the out-queue DAO, so it counts messages
     * forwarded today.
     */
    public static int countTodayForwarded(Context context) {
        List result = null;
        try {
            final DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            result = dbHelper.getOutQueueDao().query(buildTodayForwardedQuery(context));
            OpenHelperManager.releaseHelper();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.size();
    }

    /**
     * Counts the rows returned by AppUtils.buildRulesQuery, taking and releasing a helper around
     * the query in the same way as the other counters.
     */
    public static int countRules(Context context) {
        List result = null;
        try {
            final DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            result = dbHelper.getRuleDao().query(AppUtils.buildRulesQuery(context));
            OpenHelperManager.releaseHelper();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.size();
    }

    /**
     * Counts SIM entries in the SIM_DETAILS JSON array that have a non-empty SIM_ICC_NUMBER. For
     * example, [{"SIM_ICC_NUMBER":"x"},{}] gives 1, because optString returns "" when the key is
     * missing. If the preference is absent, the default "" makes the JSONArray constructor throw.
     * The exception is caught and the method returns 0.
     */
    public static int countActiveSims(Context context) {
        int count = 0;
        try {
            SharedPrefs prefs = new SharedPrefs(context, "SMSFORWARD_SP");
            prefs.init();
            JSONArray array = new JSONArray(prefs.getString("SIM_DETAILS", ""));
            for (int i = 0; i < array.length(); ++i)
                if (!array.getJSONObject(i).optString("SIM_ICC_NUMBER").isEmpty())
                    ++count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Same date filter as buildTodayReceivedQuery, applied to the out-queue table.
     */
    public static PreparedQuery<ForwardedSms> buildTodayForwardedQuery(Context context) throws SQLException {
        DatabaseHelper dbHelper = AppUtils.getDatabaseHelper(context);
        QueryBuilder queryBuilder = dbHelper.getOutQueueDao().queryBuilder();
        Where where = queryBuilder.where();

        // matches rows whose SMSDateTime contains today's date
        String filterKeyword = AppUtils.getCurrentDate("dd-MMM-yyyy");
        where.like("SMSDateTime", "%" + filterKeyword + "%");
        return queryBuilder.prepare();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The layout is inflated with a null root, so its root view is not given layout parameters
        // from a parent.
        View view = layoutInflater.inflate(R.layout.home_blank_fragment, null);

        // Any exception from binding is printed and not rethrown.
        try {
            bindViews(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

        todayReceivedText.setText(String.valueOf(countTodayReceived(context)));
        todayForwardedText.setText(String.valueOf(countTodayForwarded(context)));
        rulesCountText.setText(String.valueOf(countRules(context)));
        // Lifetime totals are stored as strings, and "0" is shown when a key has never been
        // written.
        overallForwardedText.setText(prefs.getString("APP_MSGS_FORWARDED", "0"));
        overallReceivedText.setText(prefs.getString("APP_MSGS_RECEIVED", "0"));
        activeSimText.setText(String.valueOf(countActiveSims(getActivity())));

        msgForwardedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                HistoryFragment fragment = new HistoryFragment();
                navigateTo(transaction, fragment, "History");
            }
        });

        overallReceivedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        rulesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                RulesListFragment fragment = new RulesListFragment();
                navigateTo(transaction, fragment, "View Rule");
            }
        });

        // Opens the SIM setting screen and tags the launch with From=Setting.
        activeSimLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(),
                        SimIDSettingActivity.class);
                intent.putExtra("From", "Setting");
                startActivity(intent);

            }
        });

        todayReceivedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        todayForwardedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                HistoryFragment fragment = new HistoryFragment();
                navigateTo(transaction, fragment, "History");
            }
        });

        upgradeNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                SettingFragment fragment = new SettingFragment();
                navigateTo(transaction, fragment, "Setting");
            }
        });

        addRuleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // At five or more rules, only a recorded purchase lets the user go on to
                // AddRuleFragment; otherwise a limit dialog is shown. Below five, the user always
                // goes through. For example, 5 rules and no purchase shows the dialog, while 4
                // rules opens Add Rule.
                if (AppUtils.getRuleCount(context) >= 5) {
                    if (!InAppBilling.checkPurchased(context, prefs)) {
                        AppUtils.showDialog(context, "", getString(R.string.max5rule_validation_msg2));
                    } else {
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        AddRuleFragment fragment = new AddRuleFragment();
                        navigateTo(transaction, fragment, "Add Rule");
                    }

                } else {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    AddRuleFragment fragment = new AddRuleFragment();
                    navigateTo(transaction, fragment, "Add Rule");

                }
            }
        });

        // The upgrade banner is shown or hidden only when the view is created, from the purchase
        // state at that moment.
        if (InAppBilling.checkPurchased(context, prefs))
            upgradeLayout.setVisibility(View.GONE);
        else
            upgradeLayout.setVisibility(View.VISIBLE);
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) context).getSupportActionBar().setTitle("Home");
        AppUtils.refreshStats(context, prefs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is released only if it was taken, and the field is then cleared so it cannot
        // be released a second time.
        if (dbHelper != null) {
            OpenHelperManager.releaseHelper();
            dbHelper = null;
        }
    }
}
