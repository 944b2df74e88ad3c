package app.modules;

import androidx.annotation.NonNull;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.HasApiKey;
import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.tasks.Task;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;


/**
 * An interface for the Module Client.
 */
public interface ModuleClient extends HasApiKey<Api.ApiOptions.NoOptions> {
    
    /**
     * Checks the module's availability.
     *
     * @return a task that holds the availability information for modules.
     */
    @NonNull
    Task<ModuleAvailabilityResponse> areModulesAvailable(@NonNull OptionalModuleApi... apis);

    /**
     * Requests an installation of the module.
     *
     * @return a task that represents the installation of the module.
     */
    @ResultIgnorabilityUnspecified
    @NonNull
    Task<ModuleInstallResponse> installModules(@NonNull ModuleAvailabilityRequest request);

    /**
     * Unregisters a listener for this client.
     *
     * @param listener listener instance to unregister
     * @return a task that is resolved when the request is completed
     */
    @ResultIgnorabilityUnspecified
    @NonNull
    Task<Boolean> unregisterListener(@NonNull ModuleInstallStatusListener listener);

    /**
     * Asynchronously defer an install request.
     *
     * @param apis the requested apis to install
     * @return a Task that represents the request to install requested modules
     */
    @NonNull
    Task<Void> deferredInstall(@NonNull OptionalModuleApi... apis);

    /**
     * Asynchronously schedule installed modules for uninstallation.
     *
     * @param apis the requested modules to uninstall
     * @return a Task that represents the request to uninstall requested modules
     */
    @NonNull
    Task<Void> deferredUninstall(@NonNull OptionalModuleApi... apis);

    /**
     * Helper method for creating an intent that can be sent to the platform to install the modules.
     *
     * @param apis requested optional apis to show progress when installing
     * @return a task that holds the intent response
     */
    @NonNull
    Task<ModuleInstallIntentResponse> getInstallModulesIntent(@NonNull OptionalModuleApi... apis);
}
