package app.listener;

import android.app.Activity;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import r5.d_2;

import z2.e_2;

import De.l_2;

/**
 * Passing a set typed with any Listener subtype is allowed, because of the wildcard in
 * removeListeners.
 */
@d_2
public interface ListenerRegistry {

    @l_2
    Set<Listener> getListeners();

    boolean isRegistered();

    void registerCallback(@l_2 Activity instance, @l_2 Executor executor, @l_2 e_2<List<ListenerResult>> result);

    void addListener(@l_2 Listener instance);

    void removeListener(@l_2 Listener instance);

    /**
     * The wildcard lets a set declared over any Listener subtype be passed as it is.
     */
    void removeListeners(@l_2 Set<? extends Listener> instance);

    void requestState(@l_2 e_2<List<ListenerResult>> result);

}
