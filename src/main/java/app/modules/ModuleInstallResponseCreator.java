/*
 * Rebuilds a ModuleInstallResponse from a safe-parcel by reading field headers up to the recorded
 * object end. Id 1 is the session id, id 2 is the unregister flag, and any other id is skipped.
 */
package app.modules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ModuleInstallResponseCreator
        implements Parcelable.Creator<ModuleInstallResponse> {

    @Override
    public final ModuleInstallResponse createFromParcel(Parcel parcel) {
        int objectEnd = SafeParcelReader.validateObjectHeader(parcel);
        // Missing fields keep these defaults, so an empty object gives session 0 and no unregister
        // request.
        int sessionId = 0;
        boolean shouldUnregisterListener = false;
        while (parcel.dataPosition() < objectEnd) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                sessionId = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                shouldUnregisterListener = SafeParcelReader.readBoolean(parcel, header);
            }
        }
        // Throws if reading did not stop exactly at the recorded object end.
        SafeParcelReader.ensureAtEnd(parcel, objectEnd);
        return new ModuleInstallResponse(sessionId, shouldUnregisterListener);
    }

    @Override
    public final ModuleInstallResponse[] newArray(int size) {
        return new ModuleInstallResponse[size];
    }
}
