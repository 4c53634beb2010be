package url.smsautoforwarding.purchase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import url.smsautoforwarding.MainActivity;
import url.smsautoforwarding.R;
import url.smsautoforwarding.billing.PlayBilling;
import url.smsautoforwarding.billing.PurchaseDetails;
import url.smsautoforwarding.util.NetworkUtils;
import url.smsautoforwarding.util.SharedPrefs;

/**
 * Process-wide singleton around PlayBilling. Its context is replaced on every getInstance call,
 * and it must be a MainActivity when a purchase completes, because the dialog casts it.
 */
public class InAppBilling {
    private static InAppBilling instance = null;
    private final String tag = "InApp";
    private Context context;
    private PlayBilling billingProcessor;
    private boolean billingReady = false;
    private InAppBilling(Context context) {
        this.context = context;
    }
    public static InAppBilling getInstance(Context context ) {
        if( instance == null ) {
            instance = new InAppBilling(context);
        }
        else{
            // Later callers overwrite the context, so billing callbacks use whichever context was
            // passed last.
            instance.setContext(context);
        }
        return instance;
    }

    private void showToast(String text) {
        Log.i(tag, text);
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }


    /**
     * Returns true when the stored license is NOLIMIT_LIFETIME. For any other license type, the
     * "NOLIMIT_PURCHASED" flag decides.
     */
    public static boolean checkPurchased(Context context, SharedPrefs prefs) {
        boolean purchaseState = false;
        purchaseState =  prefs.getBoolean("NOLIMIT_PURCHASED", false);

        if (LicenseState.loadType(context) != LicenseType.NOLIMIT_LIFETIME) {
            if (purchaseState)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        return true;
    }
    private void setContext(Context context) {
        this.context = context;
    }

    public void initBilling() {
        if (!PlayBilling.isAvailable(this.context)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
            return;
        }
        // launchPurchase and disposeBilling use billingProcessor, so they depend on this having
        // run with billing available.
        billingProcessor = new PlayBilling(
                this.context,
                "YOUR_LICENSE_KEY",
                "YOUR_MERCHANT_ID",
                new PlayBilling.Listener() {

                    @Override
                    public void onInitialized() {
                        billingReady = true;
                    }

                    @Override
                    public void onPurchased(String productId, PurchaseDetails details) {

                        switch (productId) {
                            case "nolimit_lifetime":
                                SharedPrefs prefs = new SharedPrefs(context,"SMSFORWARD_SP");
                                prefs.init();

                                // The license and flag are committed before the dialog appears, so
                                // the upgrade is kept even if the dialog is never answered.
                                LicenseState.saveType(context, LicenseState.loadType(context), LicenseType.NOLIMIT_LIFETIME);
                                prefs.putBoolean("NOLIMIT_PURCHASED", true);
                                prefs.commit();

                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(R.string.purchase_done);
                                builder.setMessage(context.getString(R.string.app_upgrade_success));
                                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Finishing MainActivity and starting it again with its
                                        // own intent reloads the screen under the new license.
                                        dialog.cancel();
                                        ((MainActivity)context).finish();
                                        ((MainActivity)context).startActivity(((MainActivity)context).getIntent());
                                    }
                                });
                                builder.show();
                                break;
                        }

                    }

                    @Override
                    public void onError(int errorCode, Throwable error) {
                        switch (errorCode) {
                        }
                    }

                    @Override
                    public void onHistoryRestored() {

                        SharedPrefs prefs = new SharedPrefs(context,"SMSFORWARD_SP");
                        prefs.init();

                        InAppBilling.getInstance(context).disposeBilling();

                        List<String> listSubscriptions = billingProcessor.getOwnedProducts();
                        listSubscriptions.addAll(billingProcessor.getOwnedSubscriptions());

                        final LicenseType oldType = LicenseState.loadType(context);

                        // If nolimit_lifetime is owned, the license is restored and the method
                        // returns. A non-empty list without it leaves the stored state as it is.
                        // Only an empty list resets the license to FREE.
                        if (null != listSubscriptions && listSubscriptions.size() > 0) {
                            for (final String sku : Arrays.asList("nolimit_lifetime")) {
                                if (listSubscriptions.contains(sku)) {
                                    Log.d(tag, "Owned Subscription: " + sku);
                                    switch (sku) {
                                        case "nolimit_lifetime":
                                            LicenseState.saveType(context, oldType, LicenseType.NOLIMIT_LIFETIME);
                                            prefs.putBoolean("NOLIMIT_PURCHASED", true);
                                            prefs.commit();
                                            return;
                                    }
                                }
                            }

                        } else {
                            LicenseState.saveType(context, LicenseState.loadType(context), LicenseType.FREE);
                            prefs.putBoolean("NOLIMIT_PURCHASED", false);
                            prefs.commit();
                        }
                    }

                }
        );

    }

    public void launchPurchase(final String productId, MainActivity activity) {
        // Without a network connection the purchase is skipped with no message.
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            billingProcessor.purchase(
                    activity,
                    productId,
                    "YOUR_LICENSE_KEY"
            );
        }
    }

    public void disposeBilling() {
        // Release is skipped when no network is available.
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            billingProcessor.release();
        }
    }

}
