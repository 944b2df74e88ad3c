package app.modules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ModuleInstallResponseCreator
        implements Parcelable.Creator<ModuleInstallResponse> {

    @Override
    public final ModuleInstallResponse createFromParcel(Parcel parcel) {
        int objectEnd = SafeParcelReader.i0(parcel);
        // A missing field 1 leaves 0, which isSuccessful reports as true.
        int sessionId = 0;
        boolean shouldUnregisterListener = false;
        while (parcel.dataPosition() < objectEnd) {
            int header = SafeParcelReader.X(parcel);
            int fieldId = SafeParcelReader.O(header);
            if (fieldId == 1) {
                sessionId = SafeParcelReader.Z(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.h0(parcel, header);
            } else {
                shouldUnregisterListener = SafeParcelReader.P(parcel, header);
            }
        }
        SafeParcelReader.N(parcel, objectEnd);
        return new ModuleInstallResponse(sessionId, shouldUnregisterListener);
    }

    @Override
    public final ModuleInstallResponse[] newArray(int size) {
        return new ModuleInstallResponse[size];
    }
}
