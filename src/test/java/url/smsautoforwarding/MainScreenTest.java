package url.smsautoforwarding;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static url.smsautoforwarding.AppTestSupport.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import url.smsautoforwarding.data.*;
import url.smsautoforwarding.data.Rule;
import url.smsautoforwarding.fragment.*;
import url.smsautoforwarding.util.AppUtils;

/** The main screen: drawer, dashboard, settings, the SIM check on start, deactivation and back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        freshAppWithTwoSims();
    }

    private static Rule rule(String icc) throws Exception {
        return saveRule("ANY", "ANY", icc, "5552220001", true);
    }

    private void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishBackgroundWork();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Class<?> shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass();
    }

    /** Answers the activity the click started, with its "From" extra. */
    private String click(int id) {
        activity.findViewById(id).performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getShortClassName() + " " + started.getStringExtra("From");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerOpensEachScreenAndSettingsOpenTheirs() throws Exception {
        rule(ICCS[0]);
        start();
        assertEquals(HomeFragment.class, shown());
        activity.findViewById(R.id.layout_terms).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + app().getString(R.string.terms_url), terms.getAction() + terms.getData());
        assertEquals(".NotificationListActivity null", click(R.id.layout_notifications));
        String opened = "";
        for (int entry : new int[]{R.id.layout_addrules, R.id.layout_viewrules, R.id.layout_history,
                R.id.layout_help, R.id.layout_faqs, R.id.layout_aboutus, R.id.layout_settings}) {
            assertNull(click(entry));
            opened += shown().getSimpleName() + " ";
            if (entry == R.id.layout_aboutus) assertEquals(app().getString(R.string.about_us_text), text(R.id.pageText));
        }
        assertEquals("AddRuleFragment RulesListFragment HistoryFragment IntroFragment FaqFragment AboutUsFragment "
                + "SettingFragment ", opened);
        assertTrue(text(R.id.dateTv).endsWith(", " + AppUtils.getCurrentDate("dd MMM yyyy")));
        assertEquals(".SimIDSettingActivity Setting", click(R.id.simSettings));
        assertEquals(".ProfileActivity Setting", click(R.id.profileRel));
        assertEquals(".LogActivity null", click(R.id.logTv));
        click(R.id.helpPage);
        assertEquals(IntroFragment.class, shown());
        assertEquals(".MainActivity null", click(R.id.layout_home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dashboardCountsComeFromTheTables() throws Exception {
        String today = AppUtils.getCurrentDate("dd-MMM-yyyy");
        DatabaseHelper db = AppUtils.getDatabaseHelper(app());
        for (String date : new String[]{today + " 09:15:00", today + " 10:00:00", "01-Jan-2020 10:00:00"}) {
            InQueue in = new InQueue();
            in.smsDateTime = date;
            db.getInQueueDao().create(in);
            ForwardedSms out = new ForwardedSms();
            out.smsDateTime = date;
            db.getOutQueueDao().create(out);
        }
        rule(ICCS[0]);
        Rule deleted = rule(ICCS[0]);
        deleted.deleted = true;
        db.getRuleDao().update(deleted);
        prefs().edit().putString("APP_MSGS_RECEIVED", "40").putString("APP_MSGS_FORWARDED", "31").commit();
        start();

        int[] ids = {R.id.tday_recieved_cnt, R.id.tday_forwarded_cnt, R.id.rules_cnt,
                R.id.overall_mesgs_recvd, R.id.overall_forwarded_cnt, R.id.active_sim};
        String[] expected = {"2", "2", "1", "40", "31", "2"};
        for (int i = 0; i < ids.length; i++) assertEquals(expected[i], text(ids[i]));
        assertEquals(".SimIDSettingActivity Setting", click(R.id.active_sim_Linear));
    }

    @Test
    public void removedSimDeactivatesItsRules() throws Exception {
        Rule onSim1 = rule(ICCS[0]);
        Rule onSim2 = rule(ICCS[1]);
        Rule onBoth = rule(ICCS[0] + "," + ICCS[1]);
        setDeviceSims(IMEIS, new String[]{ICCS[0], null});
        start();

        com.j256.ormlite.dao.Dao<?, Integer> rules = AppUtils.getDatabaseHelper(app()).getRuleDao();
        assertEquals("true", ((Rule) rules.queryForId(onSim1.ruleId)).active);
        assertEquals("false", ((Rule) rules.queryForId(onSim2.ruleId)).active);
        assertEquals("false", ((Rule) rules.queryForId(onBoth.ruleId)).active);
        JSONArray sims = new JSONArray(prefs().getString("SIM_DETAILS", ""));
        assertEquals(ICCS[0], sims.getJSONObject(0).getString("SIM_ICC_NUMBER"));
        assertEquals("", sims.getJSONObject(1).getString("SIM_ICC_NUMBER"));
    }

    @Test
    public void noStoredSimAsksForASimNumber() throws Exception {
        rule(ICCS[0]);
        for (String stored : new String[]{"[]", null}) {   // none stored yet: the first launch
            prefs().edit().putString("SIM_DETAILS", stored).commit();
            ShadowAlertDialog.reset();
            start();
            assertEquals(app().getString(R.string.enter_1simnumber),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
    }

    @Test
    public void deactivatedAppSaysSoAndClosesOnOk() throws Exception {
        rule(ICCS[0]);
        prefs().edit().putString("DEACTIVATION_APP", "TRUE").commit();
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.deactivate_messg), shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheDrawerThenStepsBackThenAsksTwiceBeforeLeaving() throws Exception {
        rule(ICCS[0]);
        start();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        click(R.id.layout_history);
        drawer.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        drawer.computeScroll();                // a frame: Robolectric draws none
        idle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(HistoryFragment.class, shown());

        activity.onBackPressed();
        idle();
        assertEquals(HomeFragment.class, shown());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
