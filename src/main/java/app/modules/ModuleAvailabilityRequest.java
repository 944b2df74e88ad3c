package app.modules;

import j.O_2;
import j.Q_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import q7.z_2;

/**
 * The request of {@link ModuleClient#installModules(ModuleAvailabilityRequest)}.
 */
public final class ModuleAvailabilityRequest {

    /** The required APIs. */
    public final List<m7.h_2> apis;

    /** The listener to receive module installation progress updates. */
    @Q_2 public final ModuleInstallStatusListener listener;

    /** The executor to run the listener. */
    @Q_2 public final Executor executor;

    /** Builds a request for {@link ModuleAvailabilityRequest}. */
    public static class Builder {

        /**
         * This list is public and mutable. addApi keeps duplicates and call order.
         */
        public final List<m7.h_2> apis = new ArrayList<>();

        @Q_2 public ModuleInstallStatusListener listener;

        @Q_2 public Executor executor;

        /** Adds an API to install. */
        @Q9.a_2
        @O_2
        public Builder addApi(@O_2 m7.h_2 api) {
            apis.add(api);
            return this;
        }

        /** Sets a listener to receive installation progress updates. */
        @Q9.a_2
        @O_2
        public Builder setListener(@O_2 ModuleInstallStatusListener listener) {
            // Clears any executor set earlier, so the last setter call wins.
            return setListenerAndExecutor(listener, null);
        }

        /** Sets a listener and a executor to receive installation progress updates. */
        @Q9.a_2
        @O_2
        public Builder setListenerAndExecutor(
                @O_2 ModuleInstallStatusListener listener, @Q_2 Executor executor) {
            this.listener = listener;
            this.executor = executor;
            return this;
        }

        /** Builds an instance of {@link ModuleAvailabilityRequest}. */
        @O_2
        public ModuleAvailabilityRequest build() {
            // The builder's own list is passed, not a copy, so later addApi calls on this builder
            // also change requests already built.
            return new ModuleAvailabilityRequest(apis, listener, executor, /* unused= */ true);
        }
    }

    private ModuleAvailabilityRequest(
            List<m7.h_2> apis,
            @Q_2 ModuleInstallStatusListener listener,
            Executor executor,
            boolean unused) {
        // Per the messages, the API list must be non-null and non-empty, so build() on a fresh
        // builder does not yield a request.
        z_2.s(apis, "APIs must not be null.");
        z_2.b(!apis.isEmpty(), "APIs must not be empty.");
        // An executor needs a listener. A listener without an executor, or neither, passes this
        // check.
        if (executor != null) {
            z_2.s(listener, "Listener must not be null when listener executor is set.");
        }
        this.apis = apis;
        this.listener = listener;
        this.executor = executor;
    }

    /** Returns a builder for create {@link ModuleAvailabilityRequest}. */
    @O_2
    public static Builder builder() {
        return new Builder();
    }

    /** Get the list of required APIs. */
    @O_2
    public List<m7.h_2> getApis() {
        return apis;
    }

    /** Get the module installation progress listener. */
    @Q_2
    public ModuleInstallStatusListener getListener() {
        return listener;
    }

    /** Get the executor to run the listener. */
    @Q_2
    public Executor getExecutor() {
        return executor;
    }
}
