/*
 * Carries an optional PendingIntent back from the install-intent request and writes it as
 * safe-parcel field 1. ModuleInstallIntentResponseCreator reads that field back into the same
 * constructor.
 */
package app.modules;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;


/** The response of {@link ModuleClient#getInstallModulesIntent}. */
@SafeParcelable.Class(creator = "ModuleInstallIntentResponseCreator")
public class ModuleInstallIntentResponse extends AbstractSafeParcelable {

    /**
     * May be null; the creator passes null when field 1 is absent.
     */
    @Nullable
    @SafeParcelable.Field(getter = "getPendingIntent", id = 1)
    public final PendingIntent pendingIntent;

    /**
     * Parcelable entry point; its reader must match the field id written in writeToParcel.
     */
    @NonNull
    public static final Parcelable.Creator<ModuleInstallIntentResponse> CREATOR = new ModuleInstallIntentResponseCreator();

    @KeepForSdk
    @SafeParcelable.Constructor
    public ModuleInstallIntentResponse(@Nullable @SafeParcelable.Param(id = 1) PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    /** Provides a {@link PendingIntent} */
    @Nullable
    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        int headerPosition = SafeParcelWriter.beginObjectHeader(dest);
        // The trailing false means a null intent writes no field at all rather than a null marker,
        // so the reader leaves its variable null.
        SafeParcelWriter.writeParcelable(dest, 1, getPendingIntent(), flags, false);
        SafeParcelWriter.finishObjectHeader(dest, headerPosition);
    }
}
