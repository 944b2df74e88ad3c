package app.modules;

import androidx.annotation.NonNull;


/**
 * Callback for module installation status updates.
 */
public interface ModuleInstallStatusListener {

    /**
     * Called whenever there is an update on the module installation status.
     */
    void onInstallStatusUpdate(@NonNull ModuleInstallStatusUpdate update);
}
