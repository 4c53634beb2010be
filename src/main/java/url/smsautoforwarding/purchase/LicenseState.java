package url.smsautoforwarding.purchase;

import android.content.Context;

import url.smsautoforwarding.util.SharedPrefs;

public class LicenseState {

    private static long cachedVersionId = -1;

    private static LicenseType cachedType = LicenseType.DUMMY;

    /**
     * Rereads "curr_version" on every call. A missing or unknown code maps to FREE, so the
     * fallback below runs only if fromCode throws.
     */
    public static LicenseType loadType(Context context) {
        SharedPrefs prefs = new SharedPrefs(context,"SMSFORWARD_SP");
        prefs.init();

        try {
            // reading the stored license code
            cachedType = LicenseType.fromCode(prefs.getInt("curr_version", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != cachedType && cachedType != LicenseType.DUMMY) {
            return cachedType;
        }
        cachedType = LicenseType.fromCode(prefs.getInt("curr_version", 0));

        return cachedType;
    }


    public static void saveType(Context context, LicenseType oldLicenseType, LicenseType newLicenseType) {
        SharedPrefs prefs = new SharedPrefs(context,"SMSFORWARD_SP");
        prefs.init();
        // The code is committed first and the lifetime flag second, each with its own commit.
        prefs.putInt("curr_version", newLicenseType.getCode());
        prefs.commit();

        switch (newLicenseType) {
            case NOLIMIT_LIFETIME:
                prefs.putBoolean("NOLIMIT_PURCHASED", true);
                prefs.commit();
                break;
        }

    }
}
