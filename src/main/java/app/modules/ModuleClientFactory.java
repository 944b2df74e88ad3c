package app.modules;

import android.app.Activity;
import android.content.Context;

import j.O_2;

import w7.B_2;

/**
 * Factory class for constructing {@link ModuleClient} instances.
 */
public final class ModuleClientFactory {

    /** Returns a module client for the given {@link Activity}. */
    @O_2
    public static ModuleClient getClient(@O_2 Activity activity) {
        // Each call builds a new client; nothing is cached or shared.
        return new B_2(activity);
    }

    /** Returns a module client for the given {@link Context}. */
    @O_2
    public static ModuleClient getClient(@O_2 Context context) {
        // Java resolves an Activity argument to the overload above, as it is more specific.
        return new B_2(context);
    }
}
