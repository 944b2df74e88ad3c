package app.modules;

import androidx.annotation.NonNull;
import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import android.os.Parcel;
import android.os.Parcelable;


import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The response of {@link ModuleClient#areModulesAvailable(OptionalModuleApi[])}. */
@SafeParcelable.Class(creator = "ModuleAvailabilityResponseCreator")
public class ModuleAvailabilityResponse extends AbstractSafeParcelable {

    /**
     * Ids 1 and 2 must match those in writeToParcel and in ModuleAvailabilityResponseCreator, or
     * the fields are read into the wrong slots.
     */
    @SafeParcelable.Field(getter = "areModulesAvailable", id = 1)
    public final boolean modulesAvailable;

    @SafeParcelable.Field(getter = "getAvailabilityStatus", id = 2)
    public final int availabilityStatus;

    @NonNull public static final Parcelable.Creator<ModuleAvailabilityResponse> CREATOR = new ModuleAvailabilityResponseCreator();

    /**
     * Values can be {@link #UNKNOWN}, {@link #UNAVAILABLE} or {@link #AVAILABLE}.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface AvailabilityStatus {

        /** Unknown status for the module availability. */
        int UNKNOWN = 0;

        /** The module is available. */
        int AVAILABLE = 1;

        /** The module is not available. */
        int UNAVAILABLE = 2;
    }

    /**
     * The creator calls this with false and 0 for any field missing from the parcel. 0 is
     * AvailabilityStatus.UNKNOWN.
     */
    @KeepForSdk
    @SafeParcelable.Constructor
    public ModuleAvailabilityResponse(
            @SafeParcelable.Param(id = 1) boolean isAvailable,
            @SafeParcelable.Param(id = 2) int availabilityStatus) {
        this.modulesAvailable = isAvailable;
        this.availabilityStatus = availabilityStatus;
    }

    /** Whether all the requested modules are available. */
    public boolean isModulesAvailable() {
        return modulesAvailable;
    }

    /** Provides ints representing the availability status of the modules. */
    public @AvailabilityStatus int getAvailabilityStatus() {
        return availabilityStatus;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        // Fields go through the getters. Keep these ids in step with the annotations above.
        int headerPosition = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeBoolean(out, 1, isModulesAvailable());
        SafeParcelWriter.writeInt(out, 2, getAvailabilityStatus());
        SafeParcelWriter.finishObjectHeader(out, headerPosition);
    }
}
