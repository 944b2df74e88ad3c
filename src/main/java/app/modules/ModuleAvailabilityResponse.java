package app.modules;

import android.os.Parcel;
import android.os.Parcelable;

import j.O_2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The response of {@link ModuleClient#areModulesAvailable(m7.h_2[])}. */
@s7.c_2.a_2(creator = "ModuleAvailabilityResponseCreator")
public class ModuleAvailabilityResponse extends s7.a_2 {

    /**
     * Ids 1 and 2 must match those in writeToParcel and in ModuleAvailabilityResponseCreator, or
     * the fields are read into the wrong slots.
     */
    @s7.c_2.c_3(getter = "areModulesAvailable", id = 1)
    public final boolean modulesAvailable;

    @s7.c_2.c_3(getter = "getAvailabilityStatus", id = 2)
    public final int availabilityStatus;

    @O_2 public static final Parcelable.Creator<ModuleAvailabilityResponse> CREATOR = new ModuleAvailabilityResponseCreator();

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
    @l7.a_2
    @s7.c_2.b_2
    public ModuleAvailabilityResponse(
            @s7.c_2.e_2(id = 1) boolean isAvailable,
            @s7.c_2.e_2(id = 2) int availabilityStatus) {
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
    public void writeToParcel(@O_2 Parcel out, int flags) {
        // Fields go through the getters. Keep these ids in step with the annotations above.
        int headerPosition = s7.b_2.a(out);
        s7.b_2.g(out, 1, isModulesAvailable());
        s7.b_2.F(out, 2, getAvailabilityStatus());
        s7.b_2.b(out, headerPosition);
    }
}
