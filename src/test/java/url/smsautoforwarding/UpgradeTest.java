package url.smsautoforwarding;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static url.smsautoforwarding.AppTestSupport.*;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import url.smsautoforwarding.billing.PlayBilling;
import url.smsautoforwarding.util.AppUtils;

/** The free limits (five rules, one forward-to number) and upgrading through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        freshAppWithTwoSims();
    }

    @After
    public void tearDown() {
        PlayBilling.setOwnedProducts();
    }

    private static void saveRules(int count) throws Exception {
        for (int i = 0; i < count; i++) saveRule("ANY", "text" + i, ICCS[0], "5552220001", true);
    }

    private void start(int rules) throws Exception {
        saveRules(rules);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishBackgroundWork();
    }

    private void click(int id) {
        click(activity.findViewById(id));
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertRefused(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(message), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
    }

    private ViewGroup forwardTo() {
        return (ViewGroup) activity.findViewById(R.id.forwadto);
    }

    /** Fills the add form, a number in each forward-to row, SIM 1, and submits it. */
    private void submitRule() {
        ((EditText) activity.findViewById(R.id.recievedfromEt)).setText("+15550001111");
        ((EditText) activity.findViewById(R.id.havingTextEt)).setText("otp");
        for (int i = 0; i < forwardTo().getChildCount(); i++) {
            ((EditText) forwardTo().getChildAt(i).findViewById(R.id.forwardto_personET)).setText("555333000" + i);
        }
        ((ViewGroup) activity.findViewById(R.id.addSimCardLinear)).getChildAt(0).findViewById(R.id.sim1Cb).performClick();
        click(R.id.submit);
    }

    private String upgradeText() {
        return ((TextView) activity.findViewById(R.id.upgradeTxt)).getText().toString();
    }

    @Test
    public void freeUserGetsNoSixthRuleAnywhereAndTheStandInSellsNoUpgrade() throws Exception {
        start(5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upgradeLinear).getVisibility());
        click(R.id.layout_addrules);
        assertRefused(R.string.max5rule_validation_msg2);
        click(R.id.add_sms_forward_rule);
        assertRefused(R.string.max5rule_validation_msg2);
        click(R.id.layout_viewrules);
        click(R.id.addForwardRule);
        assertRefused(R.string.max5rule_validation_msg2);
        assertNull(activity.findViewById(R.id.submit));

        click(R.id.layout_settings);
        String offer = upgradeText();
        click(R.id.upgradeRelative);
        assertEquals(offer, upgradeText());
        assertEquals(0, prefs().getInt("curr_version", -1));
        assertFalse(prefs().getBoolean("NOLIMIT_PURCHASED", true));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void freeUsersAddFormRefusesASecondForwardToAndASixthRule() throws Exception {
        start(0);                      // no rule yet: the app opens on the add form
        click(forwardTo().getChildAt(0).findViewById(R.id.plusTv));
        assertRefused(R.string.forwardto_messg);
        assertEquals(1, forwardTo().getChildCount());
        saveRules(5);
        submitRule();
        assertRefused(R.string.max5rule_validation_msg2);
        assertEquals(5, AppUtils.getRuleCount(app()));
    }

    @Test
    public void purchaseRestoredFromTheStandInLiftsTheLimits() throws Exception {
        PlayBilling.setOwnedProducts("nolimit_lifetime");
        start(5);
        click(R.id.layout_settings);
        assertEquals("You have Upgraded Already.", upgradeText());
        activity.onBackPressed();      // the dashboard drawn again, now that the purchase is restored
        assertEquals(View.GONE, activity.findViewById(R.id.upgradeLinear).getVisibility());

        click(R.id.layout_addrules);
        ((EditText) forwardTo().getChildAt(0).findViewById(R.id.forwardto_personET)).setText("5553330000");
        click(forwardTo().getChildAt(0).findViewById(R.id.plusTv));
        submitRule();
        assertEquals(6, AppUtils.getRuleCount(app()));
        assertEquals(1, AppUtils.getDatabaseHelper(app()).getRuleDao()
                .queryForEq("ForwardTo", "5553330000; 5553330001").size());
    }
}
