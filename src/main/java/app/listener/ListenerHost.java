package app.listener;

import java.util.List;
import java.util.Set;

import r5.d_2;

import De.l_2;

@d_2
public interface ListenerHost {

    void addCallback(@l_2 Callback instance);

    void setListeners(@l_2 Set<? extends Listener> instance);

    /**
     * Has one abstract method, so a lambda or method reference can implement it.
     */
    interface Callback {
        void onResult(@l_2 List<ListenerResult> instance);
    }

}
