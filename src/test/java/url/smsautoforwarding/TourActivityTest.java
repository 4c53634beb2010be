package url.smsautoforwarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: the launcher, past the app's expiry date. */
@RunWith(RobolectricTestRunner.class)
public class TourActivityTest {

    @Test
    public void expiredAppShowsTheAlertAndOpensNothingElse() {
        TourActivity activity = Robolectric.buildActivity(TourActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String shown = shadowOf(dialog).getTitle().toString();
        System.out.println("TourActivity shows: " + shown);
        assertEquals("Oops!! Your Application is Expired.", shown);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }
}
