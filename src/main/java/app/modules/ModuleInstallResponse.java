package app.modules;

import android.os.Parcel;
import android.os.Parcelable;

import j.O_2;

/** Response for a module install request. */
@s7.c_2.a_2(creator = "ModuleInstallResponseCreator")
public class ModuleInstallResponse extends s7.a_2 {

    @s7.c_2.c_3(getter = "getSessionId", id = 1)
    public final int sessionId;

    /**
     * A parcel without id 2 leaves the creator's default of false.
     */
    @s7.c_2.c_3(
            getter = "getShouldUnregisterListener",
            id = 2,
            defaultValue = "false")
    public final boolean shouldUnregisterListener;

    @O_2
    public static final Parcelable.Creator<ModuleInstallResponse> CREATOR = new ModuleInstallResponseCreator();

    /** Constructs a {@link ModuleInstallResponse} instance. */
    @l7.a_2
    public ModuleInstallResponse(int sessionId) {
        // Same as passing false for shouldUnregisterListener.
        this(sessionId, /* shouldUnregisterListener= */ false);
    }

    /** Returns {@code true} when the session id is 0. */
    public boolean isSuccessful() {
        // Any nonzero id, negative ones included, gives false. A parcel missing field 1 reads back
        // as 0 and so counts as successful.
        return this.sessionId == 0;
    }

    public int getSessionId() {
        return sessionId;
    }

    @s7.c_2.b_2
    public ModuleInstallResponse(
            @s7.c_2.e_2(id = 1) int sessionId, @s7.c_2.e_2(id = 2) boolean shouldUnregisterListener) {
        this.sessionId = sessionId;
        this.shouldUnregisterListener = shouldUnregisterListener;
    }

    public final boolean getShouldUnregisterListener() {
        return shouldUnregisterListener;
    }

    @Override
    public void writeToParcel(@O_2 Parcel dest, int flags) {
        int headerPosition = s7.b_2.a(dest);
        s7.b_2.F(dest, 1, getSessionId());
        s7.b_2.g(dest, 2, getShouldUnregisterListener());
        s7.b_2.b(dest, headerPosition);
    }
}
