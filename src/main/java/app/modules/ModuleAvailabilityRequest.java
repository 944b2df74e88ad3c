package app.modules;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.common.internal.Preconditions;
import com.google.errorprone.annotations.CanIgnoreReturnValue;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;


/**
 * The request of {@link ModuleClient#installModules(ModuleAvailabilityRequest)}.
 */
public final class ModuleAvailabilityRequest {

    /** The required APIs. */
    public final List<OptionalModuleApi> apis;

    /** The listener to receive module installation progress updates. */
    @Nullable public final ModuleInstallStatusListener listener;

    /** The executor to run the listener. */
    @Nullable public final Executor executor;

    /** Builds a request for {@link ModuleAvailabilityRequest}. */
    public static class Builder {

        /**
         * This list is public and mutable. addApi keeps duplicates and call order.
         */
        public final List<OptionalModuleApi> apis = new ArrayList<>();

        @Nullable public ModuleInstallStatusListener listener;

        @Nullable public Executor executor;

        /** Adds an API to install. */
        @CanIgnoreReturnValue
        @NonNull
        public Builder addApi(@NonNull OptionalModuleApi api) {
            apis.add(api);
            return this;
        }

        /** Sets a listener to receive installation progress updates. */
        @CanIgnoreReturnValue
        @NonNull
        public Builder setListener(@NonNull ModuleInstallStatusListener listener) {
            // Clears any executor set earlier, so the last setter call wins.
            return setListenerAndExecutor(listener, null);
        }

        /** Sets a listener and a executor to receive installation progress updates. */
        @CanIgnoreReturnValue
        @NonNull
        public Builder setListenerAndExecutor(
                @NonNull ModuleInstallStatusListener listener, @Nullable Executor executor) {
            this.listener = listener;
            this.executor = executor;
            return this;
        }

        /** Builds an instance of {@link ModuleAvailabilityRequest}. */
        @NonNull
        public ModuleAvailabilityRequest build() {
            // The builder's own list is passed, not a copy, so later addApi calls on this builder
            // also change requests already built.
            return new ModuleAvailabilityRequest(apis, listener, executor, /* unused= */ true);
        }
    }

    private ModuleAvailabilityRequest(
            List<OptionalModuleApi> apis,
            @Nullable ModuleInstallStatusListener listener,
            Executor executor,
            boolean unused) {
        // Per the messages, the API list must be non-null and non-empty, so build() on a fresh
        // builder does not yield a request.
        Preconditions.checkNotNull(apis, "APIs must not be null.");
        Preconditions.checkArgument(!apis.isEmpty(), "APIs must not be empty.");
        // An executor needs a listener. A listener without an executor, or neither, passes this
        // check.
        if (executor != null) {
            Preconditions.checkNotNull(listener, "Listener must not be null when listener executor is set.");
        }
        this.apis = apis;
        this.listener = listener;
        this.executor = executor;
    }

    /** Returns a builder for create {@link ModuleAvailabilityRequest}. */
    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    /** Get the list of required APIs. */
    @NonNull
    public List<OptionalModuleApi> getApis() {
        return apis;
    }

    /** Get the module installation progress listener. */
    @Nullable
    public ModuleInstallStatusListener getListener() {
        return listener;
    }

    /** Get the executor to run the listener. */
    @Nullable
    public Executor getExecutor() {
        return executor;
    }
}
