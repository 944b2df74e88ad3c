package app.modules;

import androidx.annotation.NonNull;
import stubs.playservices.ModuleInstallClient;

import android.app.Activity;
import android.content.Context;



/**
 * Factory class for constructing {@link ModuleClient} instances.
 */
public final class ModuleClientFactory {

    /** Returns a module client for the given {@link Activity}. */
    @NonNull
    public static ModuleClient getClient(@NonNull Activity activity) {
        // Each call builds a new client; nothing is cached or shared.
        return new ModuleInstallClient(activity);
    }

    /** Returns a module client for the given {@link Context}. */
    @NonNull
    public static ModuleClient getClient(@NonNull Context context) {
        // Java resolves an Activity argument to the overload above, as it is more specific.
        return new ModuleInstallClient(context);
    }
}
