/*
 * Stand-in for Google Play billing: it answers unpaid. After it is created it reports
 * onInitialized, then onHistoryRestored with nothing owned, each posted to the main thread
 * as a bound service would; purchase() reports an error and buys nothing. Only a test's own
 * call to setOwnedProducts gives it an owned product.
 */
package url.smsautoforwarding.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayBilling {

    private static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    public interface Listener {
        void onInitialized();

        void onPurchased(String productId, PurchaseDetails details);

        void onError(int errorCode, Throwable error);

        void onHistoryRestored();
    }

    private static List<String> ownedProducts = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;

    public static boolean isAvailable(Context context) {
        return true;
    }

    public static void setOwnedProducts(String... productIds) {
        ownedProducts = new ArrayList<>(Arrays.asList(productIds));
    }

    public PlayBilling(Context context, String licenseKey, String merchantId, final Listener listener) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitialized();
                listener.onHistoryRestored();
            }
        });
    }

    public List<String> getOwnedProducts() {
        return new ArrayList<>(ownedProducts);
    }

    public List<String> getOwnedSubscriptions() {
        return new ArrayList<>();
    }

    public boolean purchase(Activity activity, final String productId, String developerPayload) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(BILLING_RESPONSE_RESULT_ERROR,
                        new IllegalStateException("Purchases are not available: " + productId));
            }
        });
        return false;
    }

    public void release() {
    }
}
