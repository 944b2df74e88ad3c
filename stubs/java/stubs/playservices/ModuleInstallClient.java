package stubs.playservices;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.modules.ModuleAvailabilityRequest;
import app.modules.ModuleAvailabilityResponse;
import app.modules.ModuleClient;
import app.modules.ModuleInstallIntentResponse;
import app.modules.ModuleInstallResponse;
import app.modules.ModuleStatusCodes;
import app.modules.ModuleInstallStatusListener;

/**
 * Stand-in for the Play services module install client, which talks to the Play services app on a
 * device. It answers from what this device has: every API that needs no optional feature is
 * available; no optional module is installed, and none can be installed here.
 */
public final class ModuleInstallClient implements ModuleClient {

    /**
     * The context is ignored and no connection to Play services is made, unlike the real client,
     * which reaches Play services through it.
     */
    public ModuleInstallClient(@NonNull Context context) {
    }

    private static boolean installed(OptionalModuleApi... apis) {
        for (OptionalModuleApi api : apis) {
            if (api.getOptionalFeatures() != null && api.getOptionalFeatures().length > 0) {
                return false;
            }
        }
        return true;
    }

    private static <T> Task<T> moduleNotFound() {
        return Tasks.forException(new ApiException(new Status(ModuleStatusCodes.MODULE_NOT_FOUND)));
    }

    @NonNull
    @Override
    public Task<ModuleAvailabilityResponse> areModulesAvailable(@NonNull OptionalModuleApi... apis) {
        boolean available = installed(apis);
        return Tasks.forResult(new ModuleAvailabilityResponse(available, available
                ? ModuleAvailabilityResponse.AvailabilityStatus.AVAILABLE
                : ModuleAvailabilityResponse.AvailabilityStatus.UNAVAILABLE));
    }

    @NonNull
    @Override
    public Task<ModuleInstallResponse> installModules(@NonNull ModuleAvailabilityRequest request) {
        return installed(request.getApis().toArray(new OptionalModuleApi[0]))
                ? Tasks.forResult(new ModuleInstallResponse(0)) : moduleNotFound();
    }

    @NonNull
    @Override
    public Task<Boolean> unregisterListener(@NonNull ModuleInstallStatusListener listener) {
        // Always gives false because no listener is ever registered here, while the real client
        // gives true when it removes a registered listener.
        return Tasks.forResult(false);
    }

    @NonNull
    @Override
    public Task<Void> deferredInstall(@NonNull OptionalModuleApi... apis) {
        return installed(apis) ? Tasks.forResult(null) : moduleNotFound();
    }

    @NonNull
    @Override
    public Task<Void> deferredUninstall(@NonNull OptionalModuleApi... apis) {
        return Tasks.forResult(null);
    }

    @NonNull
    @Override
    public Task<ModuleInstallIntentResponse> getInstallModulesIntent(@NonNull OptionalModuleApi... apis) {
        return installed(apis) ? Tasks.forResult(new ModuleInstallIntentResponse(null)) : moduleNotFound();
    }

    @NonNull
    @Override
    public ApiKey<com.google.android.gms.common.api.Api.ApiOptions.NoOptions> getApiKey() {
        throw new UnsupportedOperationException("No Play services connection on this device");
    }
}
