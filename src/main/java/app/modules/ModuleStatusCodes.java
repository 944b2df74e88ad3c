package app.modules;

import androidx.annotation.NonNull;
import com.google.android.gms.common.api.CommonStatusCodes;


/**
 * Status codes for the module installation APIs.
 */
public final class ModuleStatusCodes extends CommonStatusCodes {

    /** Succeeded. */
    public static final int SUCCESS = 0;

    /** The module is unknown. */
    public static final int UNKNOWN_MODULE = 46000;

    /** Module is not allowed. */
    public static final int NOT_ALLOWED_MODULE = 46001;

    /** The module was not found. */
    public static final int MODULE_NOT_FOUND = 46002;

    /** Insufficient storage to proceed the installation. */
    public static final int INSUFFICIENT_STORAGE = 46003;

    /**
     * Supplies a string representation of the status code, for use in logs, error messages and
     * other low-level reporting.
     *
     * @param statusCode status code
     * @return a human-readable status string describing the code
     */
    @NonNull
    public static String getStatusMessage(int statusCode) {
        // Only the four module codes from 46000 to 46003 are named here.
        switch (statusCode) {
            case UNKNOWN_MODULE:
                return "UNKNOWN_MODULE";
            case NOT_ALLOWED_MODULE:
                return "NOT_ALLOWED_MODULE";
            case MODULE_NOT_FOUND:
                return "MODULE_NOT_FOUND";
            case INSUFFICIENT_STORAGE:
                return "INSUFFICIENT_STORAGE";
            default:
                // Every other code goes to the superclass helper, SUCCESS (0) included.
                return CommonStatusCodes.getStatusCodeString(statusCode);
        }
    }
}
