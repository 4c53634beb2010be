package url.smsautoforwarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static url.smsautoforwarding.AppTestSupport.ICCS;
import static url.smsautoforwarding.AppTestSupport.NUMBERS;
import static url.smsautoforwarding.AppTestSupport.app;
import static url.smsautoforwarding.AppTestSupport.prefs;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import url.smsautoforwarding.data.Rule;
import url.smsautoforwarding.fragment.AddRuleFragment;
import url.smsautoforwarding.fragment.RuleDetailsFragment;
import url.smsautoforwarding.fragment.RuleDoneFragment;
import url.smsautoforwarding.fragment.RulesListFragment;
import url.smsautoforwarding.util.AppUtils;

/** Forwarding rules: add, list, switch, delete, details. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private MainActivity activity;
    private Dao<Rule, Integer> rules;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshAppWithTwoSims();
        prefs().edit().putString("FIRST_SIM_MOBILENUMBER", NUMBERS[0])
                .putString("SECOND_SIM_MOBILENUMBER", NUMBERS[1]).commit();
        rules = AppUtils.getDatabaseHelper(app()).getRuleDao();
    }

    private void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.finishBackgroundWork();
    }

    private static void upgrade() {   // after MainActivity's billing stand-in has reset it
        prefs().edit().putBoolean("NOLIMIT_PURCHASED", true).commit();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private <V extends View> V view(int id) {
        return (V) shown().getView().findViewById(id);
    }

    private <V extends View> V child(int group, int i, int id) {
        return (V) this.<ViewGroup>view(group).getChildAt(i).findViewById(id);
    }

    private TextView forwardTo(int i) {
        return child(R.id.forwadto, i, R.id.forwardto_personET);
    }

    private CheckBox sim(int i) {
        return child(R.id.addSimCardLinear, i, R.id.sim1Cb);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void submit(String sender, String text, String forwardTo, boolean tickSim) {
        this.<TextView>view(R.id.recievedfromEt).setText(sender);
        this.<TextView>view(R.id.havingTextEt).setText(text);
        forwardTo(0).setText(forwardTo);
        sim(0).setChecked(tickSim);
        click(view(R.id.submit));
    }

    /** A database error on every INSERT or UPDATE of a rule. */
    private static void failDatabase(String statement) {
        AppUtils.getDatabaseHelper(app()).getWritableDatabase().execSQL("CREATE TRIGGER fail_" + statement
                + " BEFORE " + statement + " ON Rule BEGIN SELECT RAISE(ABORT, 'database error'); END");
    }

    private View listRow(int position) {
        return this.<RecyclerView>view(R.id.listRulesMaster).getChildAt(position);
    }

    @Test
    public void addedRuleIsSavedActiveAndListed() throws Exception {
        start();
        assertTrue(shown() instanceof AddRuleFragment);
        this.<TextView>view(R.id.recievedfromEt).setText("VM-BANK");
        click(view(R.id.anyTextTv));
        forwardTo(0).setText("5552220001");
        sim(1).setChecked(true);
        click(view(R.id.submit));

        Rule rule = rules.queryForAll().get(0);
        assertEquals("VM-BANK ANY " + ICCS[1] + " 5552220001 true false", rule.sender + " " + rule.smsBody + " "
                + rule.simIccId + " " + rule.forwardTo + " " + rule.active + " " + rule.deleted);
        assertTrue(shown() instanceof RuleDoneFragment);

        click(view(R.id.viewallrules));
        assertEquals("Received From: VM-BANK", ((TextView) listRow(0).findViewById(R.id.ruleSenderTv)).getText().toString());
    }

    @Test
    public void submitRefusesIncompleteOrConflictingRules() throws Exception {
        start();
        String[][] refused = {
                {"", "otp", "5552220001", "Please Enter Sender ID or Mobile Number"},
                {"BANK", "", "5552220001", "Please Enter Having Text"},
                {"BANK", "otp", "", "Please Select or Enter Number."},
                {"BANK", "otp", "+91" + NUMBERS[0], "Apart From FIRST SAVED SIM NUMBER"},
                {"BANK", "otp", NUMBERS[1], "Apart From SECOND SAVED SIM NUMBER"},
                {"+15550001111", "otp", "+15550001111", "Received From & Forward To Should not be the same"},
        };
        for (String[] c : refused) {
            submit(c[0], c[1], c[2], true);
            assertTrue(toast(), toast().contains(c[3]));
        }
        submit("BANK", "otp", "5552220001", false);
        assertEquals("Please Select At least 1 SIM Number", toast());

        upgrade();   // a second forward-to row needs it
        click(child(R.id.forwadto, 0, R.id.plusTv));
        forwardTo(1).setText("5552220001");
        submit("BANK", "otp", "5552220001", true);
        assertEquals(app().getString(R.string.duplicate_forwardto), toast());

        failDatabase("INSERT");
        forwardTo(1).setText("5552220002");
        submit("BANK", "otp", "5552220001", true);
        assertEquals("Rule could not be saved. Please try again.", toast());
        assertTrue(shown() instanceof AddRuleFragment);
        assertEquals(0, rules.countOf());
    }

    @Test
    public void listSwitchesAndDeletesRules() throws Exception {
        Rule kept = AppTestSupport.saveRule("BANK", "otp", ICCS[0], "5552220001", true);
        Rule deleted = AppTestSupport.saveRule("SHOP", "ANY", ICCS[1], "5552220002", true);
        start();
        click(activity.findViewById(R.id.layout_viewrules));

        Switch active = (Switch) listRow(0).findViewById(R.id.ruleActiveSwitch);
        active.performClick();
        assertEquals("false", rules.queryForId(kept.ruleId).active);

        click(listRow(1).findViewById(R.id.ruleDeleteTv));
        assertTrue(rules.queryForId(deleted.ruleId).deleted);
        assertEquals("Rule Deleted Successfully.", toast());
        assertEquals(1, this.<RecyclerView>view(R.id.listRulesMaster).getAdapter().getItemCount());

        click(view(R.id.addForwardRule));
        assertTrue(shown() instanceof AddRuleFragment);
    }

    @Test
    public void detailsShowTheRuleAndUpdateSavesAddedForwardTo() throws Exception {
        Rule rule = AppTestSupport.saveRule("BANK", "otp", ICCS[0] + ",8991101200003209999", "5552220001", false);
        rule.dateTime = "01-Jan-2020 10:00:00";
        rules.update(rule);
        start();
        click(activity.findViewById(R.id.layout_viewrules));

        click(listRow(0));
        assertTrue(sim(0).isChecked() && sim(0).getText().toString().contains(NUMBERS[0]));
        assertEquals("SIM Not Available", sim(1).getText().toString());
        assertEquals("5552220001", forwardTo(0).getText().toString());

        upgrade();
        click(child(R.id.forwadto, 0, R.id.plusTv));
        forwardTo(1).setText("5552220003");
        failDatabase("UPDATE");
        click(view(R.id.updateRule));
        assertEquals("Rule could not be updated. Please try again.", toast());
        assertTrue(shown() instanceof RuleDetailsFragment);

        AppUtils.getDatabaseHelper(app()).getWritableDatabase().execSQL("DROP TRIGGER fail_UPDATE");
        click(view(R.id.updateRule));
        Rule updated = rules.queryForId(rule.ruleId);
        assertEquals("5552220001; 5552220003 false", updated.forwardTo + " " + updated.active);
        assertNotEquals(rule.dateTime, updated.dateTime);
        assertTrue(shown() instanceof RulesListFragment);
    }

    @Test
    public void contactPickedAfterARowIsRemovedFillsThatRow() throws Exception {
        AppTestSupport.saveRule("BANK", "otp", ICCS[0], "5552220001", true);
        start();
        click(activity.findViewById(R.id.layout_viewrules));
        click(listRow(0));
        upgrade();
        click(child(R.id.forwadto, 0, R.id.plusTv));
        forwardTo(1).setText("5552220003");
        click(child(R.id.forwadto, 1, R.id.plusTv));
        click(child(R.id.forwadto, 1, R.id.ic_remove));

        click(child(R.id.forwadto, 1, R.id.ic_contacts));
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));

        assertEquals("5553330001 |( Ada )", forwardTo(1).getText().toString());
    }

    /** The device's contacts: Ada, with one number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            MatrixCursor cursor = new MatrixCursor(path.startsWith("/data/phones")
                    ? new String[]{Phone.NUMBER, Phone.TYPE} : new String[]{Phone._ID, Phone.DISPLAY_NAME});
            if (path.startsWith("/data/phones")) cursor.addRow(new Object[]{"5553330001", Phone.TYPE_MOBILE});
            else if (path.startsWith("/contacts")) cursor.addRow(new Object[]{1, "Ada"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
