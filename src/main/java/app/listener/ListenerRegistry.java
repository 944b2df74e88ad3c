/*
 * Declares a registry of Listener objects with add, single-remove and bulk-remove operations and a
 * registered check. It delivers ListenerResult lists to a Consumer, either through a callback tied
 * to an Activity and run on a given Executor, or through requestState.
 */
package app.listener;

import android.app.Activity;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import androidx.window.core.ExperimentalWindowApi;

import androidx.core.util.Consumer;

import androidx.annotation.NonNull;

@ExperimentalWindowApi
public interface ListenerRegistry {

    @NonNull
    Set<Listener> getListeners();

    boolean isRegistered();

    void registerCallback(@NonNull Activity instance, @NonNull Executor executor, @NonNull Consumer<List<ListenerResult>> result);

    void addListener(@NonNull Listener instance);

    void removeListener(@NonNull Listener instance);

    void removeListeners(@NonNull Set<? extends Listener> instance);

    void requestState(@NonNull Consumer<List<ListenerResult>> result);

}
