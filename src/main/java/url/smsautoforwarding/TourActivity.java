/*
 * Serves as the entry screen: it either sends a returning user to the setup step stored in
 * "APP_STEPS_DONE" or shows the intro tour. onCreate first compares today's date with a fixed
 * cutoff through AppUtils; past it, only a dialog is shown. Otherwise a step of "2", "3" or "4"
 * starts ProfileActivity, SimIDSettingActivity or MainActivity with "From" set to "Splash" and
 * finishes this activity. IntroFragment is committed in every case that has not passed the cutoff.
 * Back pops fragments when more than one is stacked; otherwise it takes two presses within two
 * seconds to leave for the home screen.
 */
package url.smsautoforwarding;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import url.smsautoforwarding.fragment.IntroFragment;
import url.smsautoforwarding.util.AppUtils;
import url.smsautoforwarding.util.SharedPrefs;

public class TourActivity extends AppCompatActivity {

    boolean exitOnBack = false;
    /**
     * Set by a back press at the root and cleared two seconds later by a posted Runnable.
     */
    boolean backPressedOnce = false;
    private boolean exitBlocked = false;
    boolean pendingFlag = false;

    private void showFragment(FragmentTransaction transaction, Fragment fragment, String title) {
        // addToBackStack applies to the first fragment too, so the stack count is 1 while only the
        // intro shows.
        transaction.replace(R.id.container, fragment).addToBackStack("");
        transaction.commit();
        getSupportActionBar().setTitle(title);
    }

    /**
     * This method is to handle Back Button press; a second press within 2 seconds exits to home
     */
    public void onBackPressed() {
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        Handler handler;
        // A count of 1 means only the intro fragment is stacked, so Back is treated as an exit
        // request rather than a pop.
        if (backStackEntryCount == 1) {
            if (exitBlocked) {
                return;
            } else {
                if (backPressedOnce) {
                    // Sends the home-screen intent so the launcher comes to the front instead of a
                    // previous screen in this task.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
                backPressedOnce = true;
                AppUtils.showToast(this, "Please click back again to exit");
                handler = new Handler();
                // Runs on the main thread after 2000 ms. A press at 0 s shows the toast, a second
                // press at 1.5 s exits, and one at 2.5 s only shows the toast again.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        } else if (backStackEntryCount >= 1) {
            super.onBackPressed();
        } else {
            if (exitBlocked) {
                return;
            } else {
                if (backPressedOnce) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
                backPressedOnce = true;
                AppUtils.showToast(this, "Please click back again to exit");
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tour_page_activity);
        getSupportActionBar().hide();
        SharedPrefs prefs = new SharedPrefs(this, "SMSFORWARD_SP");
        // Defaults to "", which matches no step, so a first launch stays on the tour.
        String stepsDone = prefs.getString("APP_STEPS_DONE", "");
        AppUtils.applyPrefs(prefs);
        // The app only runs until the fixed expiry date
        boolean notExpired = AppUtils.isDateBefore(AppUtils.getCurrentDate("dd-MM-yyyy"), "01-01-2025", "dd-MM-yyyy");
        if (notExpired) {
            Intent intent;
            if (stepsDone.equalsIgnoreCase("2")) {
                intent = new Intent(TourActivity.this, ProfileActivity.class);
                intent.putExtra("From", "Splash");
                startActivity(intent);
                finish();
            } else if (stepsDone.equalsIgnoreCase("3")) {
                intent = new Intent(TourActivity.this, SimIDSettingActivity.class);
                intent.putExtra("From", "Splash");
                startActivity(intent);
                finish();
            } else if (stepsDone.equalsIgnoreCase("4")) {
                intent = new Intent(TourActivity.this, MainActivity.class);
                intent.putExtra("From", "Splash");
                startActivity(intent);
                finish();
            }
            // Also runs after a branch above has started another activity and called finish,
            // committing onto the finishing activity.
            showFragment(getSupportFragmentManager().beginTransaction(), new IntroFragment(), "How to use");
        } else {
            // Past the cutoff no fragment is added, so the screen holds only this dialog.
            AppUtils.showDialog(TourActivity.this, "Oops!! Your Application is Expired.", "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
