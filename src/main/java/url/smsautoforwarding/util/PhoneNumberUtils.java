package url.smsautoforwarding.util;

/**
 * Phone number checks on top of android.telephony.PhoneNumberUtils.
 */
public class PhoneNumberUtils {

    public static boolean isValid(String number) {
        return android.telephony.PhoneNumberUtils.isGlobalPhoneNumber(number);
    }

    // Drops the separators (spaces, dashes, brackets) from a number
    public static String normalize(String number) {
        return android.telephony.PhoneNumberUtils.stripSeparators(number);
    }
}
