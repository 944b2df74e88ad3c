/*
 * Reads a ModuleInstallIntentResponse from a safe-parcel by walking field headers up to the object
 * end recorded in the header. It takes field 1 as a PendingIntent and skips every other id.
 */
package app.modules;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ModuleInstallIntentResponseCreator
        implements Parcelable.Creator<ModuleInstallIntentResponse> {
    @Override
    public final ModuleInstallIntentResponse createFromParcel(Parcel parcel) {
        int objectEnd = SafeParcelReader.validateObjectHeader(parcel);
        // Stays null when field 1 is missing, which matches how a null intent is written.
        PendingIntent pendingIntent = null;
        while (parcel.dataPosition() < objectEnd) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
            }
        }
        // Throws if reading did not stop exactly at the recorded object end.
        SafeParcelReader.ensureAtEnd(parcel, objectEnd);
        return new ModuleInstallIntentResponse(pendingIntent);
    }

    @Override
    public final ModuleInstallIntentResponse[] newArray(int size) {
        return new ModuleInstallIntentResponse[size];
    }
}
