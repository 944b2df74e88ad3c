/*
 * Holds the outcome of an install request: a session id and a flag telling the caller whether to
 * unregister its status listener. Both go out as safe-parcel fields 1 and 2 in writeToParcel. They
 * come back through ModuleInstallResponseCreator, which calls the two-argument constructor.
 */
package app.modules;

import androidx.annotation.NonNull;
import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import android.os.Parcel;
import android.os.Parcelable;


/** Response for a module install request. */
@SafeParcelable.Class(creator = "ModuleInstallResponseCreator")
public class ModuleInstallResponse extends AbstractSafeParcelable {

    @SafeParcelable.Field(getter = "getSessionId", id = 1)
    public final int sessionId;

    /**
     * Defaults to false, both in the one-argument constructor and when field 2 is absent from a
     * parcel.
     */
    @SafeParcelable.Field(
            getter = "getShouldUnregisterListener",
            id = 2,
            defaultValue = "false")
    public final boolean shouldUnregisterListener;

    @NonNull
    public static final Parcelable.Creator<ModuleInstallResponse> CREATOR = new ModuleInstallResponseCreator();

    /** Constructs a {@link ModuleInstallResponse} instance. */
    @KeepForSdk
    public ModuleInstallResponse(int sessionId) {
        this(sessionId, /* shouldUnregisterListener= */ false);
    }

    /** Returns {@code true} when the session id is 0. */
    public boolean isSuccessful() {
        // Example: a response built with session id 0 reports true, while one with id 5 reports
        // false.
        return this.sessionId == 0;
    }

    public int getSessionId() {
        return sessionId;
    }

    @SafeParcelable.Constructor
    public ModuleInstallResponse(
            @SafeParcelable.Param(id = 1) int sessionId, @SafeParcelable.Param(id = 2) boolean shouldUnregisterListener) {
        this.sessionId = sessionId;
        this.shouldUnregisterListener = shouldUnregisterListener;
    }

    public final boolean getShouldUnregisterListener() {
        return shouldUnregisterListener;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        int headerPosition = SafeParcelWriter.beginObjectHeader(dest);
        // These field ids must match the ids the creator branches on, or values land in the wrong
        // variable or are skipped.
        SafeParcelWriter.writeInt(dest, 1, getSessionId());
        SafeParcelWriter.writeBoolean(dest, 2, getShouldUnregisterListener());
        SafeParcelWriter.finishObjectHeader(dest, headerPosition);
    }
}
