package url.smsautoforwarding.purchase;

/**
 * List of available licenses
 */
public enum LicenseType {
    DUMMY(-1,"Not Fetched"),

    FREE(0,"Free"),

    NOLIMIT_LIFETIME(1,"NoLimitLifeTime");


    int code = -1;
    int index = -1;
    String label;

    private LicenseType(int code,String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * DUMMY's -1 and any unknown code both decode as FREE, so this never returns DUMMY.
     */
    public static LicenseType fromCode(int code) {
        switch (code) {
            case 0:
                return FREE;
            case 1:
                return NOLIMIT_LIFETIME;
        }
        // makes FREE plan default
        return FREE;
    }

    public int getCode() {
        return code;
    }
}
