/*
 * Rebuilds a ModuleInstallStatusUpdate from a safe-parcel by reading field headers until the
 * recorded object end. Ids 1 to 5 go into session id, install state, downloaded bytes, total bytes
 * and error code, and other ids are skipped.
 */
package app.modules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ModuleInstallStatusUpdateCreator
        implements Parcelable.Creator<ModuleInstallStatusUpdate> {
    @Override
    public final ModuleInstallStatusUpdate createFromParcel(Parcel parcel) {
        int objectEnd = SafeParcelReader.validateObjectHeader(parcel);
        int sessionId = 0;
        // The byte counts start null so that an absent field stays null, and the constructor then
        // builds no Progress.
        Long bytesDownloaded = null;
        Long totalBytesToDownload = null;
        // Defaults to 0, the UNKNOWN install state, when field 2 is missing.
        int installState = 0;
        int errorCode = 0;
        while (parcel.dataPosition() < objectEnd) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                sessionId = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 2) {
                installState = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 3) {
                bytesDownloaded = SafeParcelReader.readLong(parcel, header);
            } else if (fieldId == 4) {
                totalBytesToDownload = SafeParcelReader.readLong(parcel, header);
            } else if (fieldId != 5) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                errorCode = SafeParcelReader.readInt(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, objectEnd);
        // Example: bytes 50 with total 0 give a null progress, since the constructor treats a zero
        // total as no progress.
        return new ModuleInstallStatusUpdate(sessionId, installState, bytesDownloaded, totalBytesToDownload, errorCode);
    }

    @Override
    public final ModuleInstallStatusUpdate[] newArray(int size) {
        return new ModuleInstallStatusUpdate[size];
    }
}
