package app.modules;

import j.O_2;

/**
 * Callback for module installation status updates.
 */
public interface ModuleInstallStatusListener {

    /**
     * Called whenever there is an update on the module installation status.
     */
    void onInstallStatusUpdate(@O_2 ModuleInstallStatusUpdate update);
}
