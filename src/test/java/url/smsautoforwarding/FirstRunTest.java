package url.smsautoforwarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static url.smsautoforwarding.AppTestSupport.ICCS;
import static url.smsautoforwarding.AppTestSupport.IMEIS;
import static url.smsautoforwarding.AppTestSupport.app;
import static url.smsautoforwarding.AppTestSupport.prefs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import url.smsautoforwarding.fragment.IntroFragment;
import url.smsautoforwarding.util.AppUtils;

/** First run behind the expiry check: the tour, the profile and the SIM numbers. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Before
    public void setUp() {
        AppTestSupport.freshApp();
    }

    /** IntroFragment in a registered AppCompatActivity, as TourActivity (expired) would host it. */
    private LogActivity tour() {
        LogActivity host = Robolectric.buildActivity(LogActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new IntroFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return intent;
    }

    private static <T extends Activity> T open(Class<T> screen, String from) {
        return Robolectric.buildActivity(screen, new Intent(app(), screen).putExtra("From", from)).setup().get();
    }

    private static void fill(Activity profile, String... values) {
        int[] ids = {R.id.firstname, R.id.lastName, R.id.mobileNumber, R.id.emailID};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) profile.findViewById(ids[i])).setText(values[i]);
        }
    }

    @Test
    public void tourPagesThroughTheScreensAndFirstDoneOpensTheProfile() {
        LogActivity host = tour();
        ViewPager pager = (ViewPager) host.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        click(host, R.id.btn_next);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, host.findViewById(R.id.done).getVisibility());

        click(host, R.id.done);

        assertEquals("Splash", started(host, ProfileActivity.class).getStringExtra("From"));
        assertEquals("2", prefs().getString("APP_STEPS_DONE", ""));
    }

    @Test
    public void skippingATourAlreadyDoneOpensMain() {
        prefs().edit().putString("SINGLETIME_TOUR_DONE", "TRUE").commit();
        LogActivity host = tour();

        click(host, R.id.btn_skip);

        started(host, MainActivity.class);
        assertEquals("", prefs().getString("APP_STEPS_DONE", ""));
    }

    @Test
    public void profileSubmitResetsTheAppSavesTheProfileAndOpensSimSettings() throws Exception {
        AppTestSupport.saveRule("ANY", "ANY", ICCS[0], "5552220001", true);
        prefs().edit().putString("SIM_DETAILS", "[]").commit();
        ProfileActivity profile = open(ProfileActivity.class, "Splash");
        fill(profile, "Ada", "Lovelace", "5550000001", "ada@example.com");

        click(profile, R.id.btnSubmit);

        assertEquals("Splash", started(profile, SimIDSettingActivity.class).getStringExtra("From"));
        assertEquals(0, AppUtils.getDatabaseHelper(app()).getRuleDao().countOf());
        assertFalse(prefs().contains("SIM_DETAILS"));
        assertEquals("Ada", prefs().getString("PROFILE_FNAME", ""));
        assertEquals("ada@example.com", prefs().getString("PROFILE_EMAIL", ""));
        assertEquals("3", prefs().getString("APP_STEPS_DONE", ""));
    }

    @Test
    public void profileFromSettingShowsTheSavedProfileReadOnly() {
        prefs().edit().putString("PROFILE_SUBMITTED", "TRUE").putString("PROFILE_EMAIL", "ada@example.com").commit();

        ProfileActivity profile = open(ProfileActivity.class, "Setting");

        EditText email = (EditText) profile.findViewById(R.id.emailID);
        assertEquals("ada@example.com", email.getText().toString());
        assertFalse(email.isEnabled());
        assertEquals(View.GONE, profile.findViewById(R.id.btnSubmit).getVisibility());

        profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app(), ProfileActivity.class).putExtra("NotificationType", "Info")).setup().get();
        assertEquals(View.GONE, profile.findViewById(R.id.btnSubmit).getVisibility());
    }

    @Test
    public void okOnASubmittedProfileKeepsItAndTheRules() throws Exception {
        AppTestSupport.saveRule("ANY", "ANY", ICCS[0], "5552220001", true);
        prefs().edit().putString("PROFILE_SUBMITTED", "TRUE").putString("PROFILE_FNAME", "Ada").commit();
        ProfileActivity profile = open(ProfileActivity.class, "Splash");

        click(profile, R.id.btnSubmit);

        started(profile, SimIDSettingActivity.class);
        assertEquals("Ada", prefs().getString("PROFILE_FNAME", ""));
        assertEquals(1, AppUtils.getDatabaseHelper(app()).getRuleDao().countOf());
    }

    @Test
    public void simNumbersFromSplashAreSavedWithTheDeviceSimsAndOpenMain() throws Exception {
        AppTestSupport.setDeviceSims(IMEIS, new String[]{ICCS[0], null});
        AppTestSupport.saveSimDetails(IMEIS, new String[]{"old", "old"}, new String[]{"5550000001", ""});
        SimIDSettingActivity screen = open(SimIDSettingActivity.class, "Splash");
        assertEquals(2, SimIDSettingActivity.getSimCount(app()));
        LinearLayout fields = (LinearLayout) screen.findViewById(R.id.simNumbersLinear);
        assertEquals(2, fields.getChildCount());
        assertEquals("5550000001", ((EditText) fields.getChildAt(0)).getText().toString());
        ((EditText) fields.getChildAt(1)).setText("5550000002");

        click(screen, R.id.saveSimBtn);

        started(screen, MainActivity.class);
        JSONArray sims = new JSONArray(prefs().getString("SIM_DETAILS", ""));
        assertEquals(ICCS[0], sims.getJSONObject(0).getString("SIM_ICC_NUMBER"));
        assertEquals("1", sims.getJSONObject(0).getString("SIM_SUBSCRIPTION_ID"));
        assertEquals(IMEIS[1], sims.getJSONObject(1).getString("SIM_IMEI_NUMBER"));
        assertEquals("5550000002", sims.getJSONObject(1).getString("SIM_MOBILE_NUMBER"));
        assertEquals("5550000001", prefs().getString("FIRST_SIM_MOBILENUMBER", ""));
        assertEquals("5550000002", prefs().getString("SECOND_SIM_MOBILENUMBER", ""));
        assertEquals("4", prefs().getString("APP_STEPS_DONE", ""));
    }

    @Test
    public void simNumbersFromSettingOnlyCloseTheScreen() {
        AppTestSupport.setDeviceSims(new String[]{IMEIS[0]}, new String[]{ICCS[0]});
        SimIDSettingActivity screen = open(SimIDSettingActivity.class, "Setting");
        LinearLayout fields = (LinearLayout) screen.findViewById(R.id.simNumbersLinear);
        ((EditText) fields.getChildAt(0)).setText("5550000001");

        click(screen, R.id.saveSimBtn);

        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("", prefs().getString("APP_STEPS_DONE", ""));
    }

    @Test
    public void emptyFieldBadEmailAndNoSimNumberAreRefused() throws Exception {
        AppTestSupport.saveRule("ANY", "ANY", ICCS[0], "5552220001", true);
        ProfileActivity profile = open(ProfileActivity.class, "Splash");
        fill(profile, "Ada", " ", "5550000001", "ada@example.com");
        click(profile, R.id.btnSubmit);
        assertEquals("Please Enter Last Name", ((EditText) profile.findViewById(R.id.lastName)).getError().toString());

        fill(profile, "Ada", "Lovelace", "5550000001", "ada@example");
        click(profile, R.id.btnSubmit);
        assertEquals("Please Enter Valid Email Id",
                ((EditText) profile.findViewById(R.id.emailID)).getError().toString());
        assertNull(shadowOf(profile).getNextStartedActivity());
        assertFalse(prefs().contains("PROFILE_FNAME"));
        assertEquals(1, AppUtils.getDatabaseHelper(app()).getRuleDao().countOf());

        AppTestSupport.setDeviceSims(IMEIS, ICCS);
        SimIDSettingActivity screen = open(SimIDSettingActivity.class, "Splash");
        click(screen, R.id.saveSimBtn);
        assertEquals(app().getString(R.string.enter_1simnumber), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(prefs().contains("FIRST_SIM_MOBILENUMBER"));
    }
}
