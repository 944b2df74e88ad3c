/*
 * Declares a host that takes a set of Listener objects and passes lists of ListenerResult to added
 * Callbacks.
 */
package app.listener;

import java.util.List;
import java.util.Set;

import androidx.window.core.ExperimentalWindowApi;

import androidx.annotation.NonNull;

@ExperimentalWindowApi
public interface ListenerHost {

    void addCallback(@NonNull Callback instance);

    void setListeners(@NonNull Set<? extends Listener> instance);

    interface Callback {
        void onResult(@NonNull List<ListenerResult> instance);
    }

}
