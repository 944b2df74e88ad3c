/*
 * Rebuilds a ModuleAvailabilityResponse from a safe-parcel. It reads the object header and then
 * walks each field header up to the recorded end, keeping field 1 as the availability flag and
 * field 2 as the status and skipping any other id.
 */
package app.modules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ModuleAvailabilityResponseCreator
        implements Parcelable.Creator<ModuleAvailabilityResponse> {
    @Override
    public final ModuleAvailabilityResponse createFromParcel(Parcel parcel) {
        int objectEnd = SafeParcelReader.validateObjectHeader(parcel);
        boolean modulesAvailable = false;
        int availabilityStatus = 0;
        // Fields absent from the parcel keep their defaults, false and 0 (UNKNOWN).
        while (parcel.dataPosition() < objectEnd) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                modulesAvailable = SafeParcelReader.readBoolean(parcel, header);
            } else if (fieldId != 2) {
                // Unrecognized ids are skipped, so parcels written with extra fields still read.
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                availabilityStatus = SafeParcelReader.readInt(parcel, header);
            }
        }
        // Throws if reading did not stop exactly at the recorded object end.
        SafeParcelReader.ensureAtEnd(parcel, objectEnd);
        return new ModuleAvailabilityResponse(modulesAvailable, availabilityStatus);
    }

    @Override
    public final ModuleAvailabilityResponse[] newArray(int size) {
        return new ModuleAvailabilityResponse[size];
    }
}
