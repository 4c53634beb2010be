package url.smsautoforwarding.util;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * A SIM slot's state, IMEI and ICC id, from TelephonyManager and SubscriptionManager.
 */
public class SimUtils {

    private static TelephonyManager telephonyManager;

    public static void init(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static SubscriptionInfo getSubscription(Context context, int slot) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return null;
        }
        try {
            return SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slot);
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isSimActive(Context context, int slot) {
        init(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return slot == 0 && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        }
        return getSubscription(context, slot) != null;
    }

    public static String getSimImei(Context context, int slot) {
        init(context);
        String imei;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = telephonyManager.getImei(slot);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imei = telephonyManager.getDeviceId(slot);
            } else {
                imei = telephonyManager.getDeviceId();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            imei = null;
        }
        return imei == null ? "" : imei;
    }

    public static String getSubscriptionId(Context context, int slot) {
        SubscriptionInfo info = getSubscription(context, slot);
        return info == null ? "" : String.valueOf(info.getSubscriptionId());
    }

    public static String getSimIcc(Context context, int slot) {
        init(context);
        String icc;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            icc = isSimActive(context, slot) ? telephonyManager.getSimSerialNumber() : null;
        } else {
            SubscriptionInfo info = getSubscription(context, slot);
            icc = info == null ? null : info.getIccId();
        }
        return icc == null ? "" : icc;
    }
}
