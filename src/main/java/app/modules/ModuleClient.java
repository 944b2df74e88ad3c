package app.modules;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

import j.O_2;

/**
 * An interface for the Module Client.
 */
public interface ModuleClient extends com.google.android.gms.common.api.d_2<com.google.android.gms.common.api.a_2.d_2.d_3> {
    
    /**
     * Checks the module's availability.
     *
     * @return a task that holds the availability information for modules.
     */
    @O_2
    Y7.k_2<ModuleAvailabilityResponse> areModulesAvailable(@O_2 m7.h_2... apis);

    /**
     * Requests an installation of the module.
     *
     * @return a task that represents the installation of the module.
     */
    @ResultIgnorabilityUnspecified
    @O_2
    Y7.k_2<ModuleInstallResponse> installModules(@O_2 ModuleAvailabilityRequest request);

    /**
     * Unregisters a listener for this client.
     *
     * @param listener listener instance to unregister
     * @return a task that is resolved when the request is completed
     */
    @ResultIgnorabilityUnspecified
    @O_2
    Y7.k_2<Boolean> unregisterListener(@O_2 ModuleInstallStatusListener listener);

    /**
     * Asynchronously defer an install request.
     *
     * @param apis the requested apis to install
     * @return a Task that represents the request to install requested modules
     */
    @O_2
    Y7.k_2<Void> deferredInstall(@O_2 m7.h_2... apis);

    /**
     * Asynchronously schedule installed modules for uninstallation.
     *
     * @param apis the requested modules to uninstall
     * @return a Task that represents the request to uninstall requested modules
     */
    @O_2
    Y7.k_2<Void> deferredUninstall(@O_2 m7.h_2... apis);

    /**
     * Helper method for creating an intent that can be sent to the platform to install the modules.
     *
     * @param apis requested optional apis to show progress when installing
     * @return a task that holds the intent response
     */
    @O_2
    Y7.k_2<ModuleInstallIntentResponse> getInstallModulesIntent(@O_2 m7.h_2... apis);
}
