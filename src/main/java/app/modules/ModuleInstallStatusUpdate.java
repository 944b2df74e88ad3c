package app.modules;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import android.os.Parcel;
import android.os.Parcelable;


import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;


/**
 * Status update for modules installation.
 *
 */
@SafeParcelable.Class(creator = "ModuleInstallStatusUpdateCreator")
public class ModuleInstallStatusUpdate extends AbstractSafeParcelable {

    /**
     * Module install status
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface InstallState {
        /**
         * Also the value the creator uses when field 2 is absent.
         */
        int UNKNOWN = 0;

        /** Install request is accepted and waiting to be downloaded */
        int PENDING = 1;

        /** Module is currently being downloaded */
        int DOWNLOADING = 2;

        /** Module is downloaded but not installed yet. */
        int DOWNLOADED = 3;

        /** Module is being installed */
        int INSTALLING = 4;

        /** Module is successfully installed */
        int INSTALLED = 5;

        /**
         * Module install has failed.
         */
        int FAILED = 6;

        /** Module install request has been canceled. */
        int CANCELED = 7;
    }

    /** {@code Progress} describes current progress of module installation. */
    public static class Progress {
        public final long bytesDownloaded;
        public final long totalBytesToDownload;

        /**
         * Constructs a new instance of Progress with the given information.
         *
         * @param bytesDownloaded bytes the downloader has downloaded
         * @param totalBytesToDownload total bytes to download for module installation
         */
        public Progress(long bytesDownloaded, long totalBytesToDownload) {
            Preconditions.checkNotZero(totalBytesToDownload);
            this.bytesDownloaded = bytesDownloaded;
            this.totalBytesToDownload = totalBytesToDownload;
        }

        /**
         * Returns the bytes of module download progress so far.
         */
        public long getBytesDownloaded() {
            return bytesDownloaded;
        }

        /**
         * Returns the total bytes to be downloaded.
         */
        public long getTotalBytesToDownload() {
            return totalBytesToDownload;
        }
    }

    @SafeParcelable.Field(getter = "getSessionId", id = 1)
    public final int sessionId;

    @SafeParcelable.Field(getter = "getInstallState", id = 2)
    @InstallState
    public final int installState;

    /**
     * Boxed so that "not reported" stays distinct from zero. Written and read as nullable.
     */
    @Nullable
    @SafeParcelable.Field(getter = "getBytesDownloaded", id = 3)
    public final Long bytesDownloaded;

    @Nullable
    @SafeParcelable.Field(getter = "getTotalBytesToDownload", id = 4)
    public final Long totalBytesToDownload;

    @SafeParcelable.Field(getter = "getErrorCode", id = 5)
    public final int errorCode;

    @NonNull
    public static final Parcelable.Creator<ModuleInstallStatusUpdate> CREATOR = new ModuleInstallStatusUpdateCreator();

    /**
     * Not parcelled. It is rebuilt from fields 3 and 4 whenever the constructor runs, including
     * after unparcelling.
     */
    @Nullable
    public final Progress progress;

    @KeepForSdk
    @SafeParcelable.Constructor
    public ModuleInstallStatusUpdate(
            @SafeParcelable.Param(id = 1) int sessionId,
            @InstallState @SafeParcelable.Param(id = 2) int installState,
            @Nullable @SafeParcelable.Param(id = 3) Long bytesDownloaded,
            @Nullable @SafeParcelable.Param(id = 4) Long totalBytesToDownload,
            @SafeParcelable.Param(id = 5) int errorCode) {
        this.sessionId = sessionId;
        this.installState = installState;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
        this.errorCode = errorCode;
        // Null checks must come first. Comparing with 0L unboxes, and a null Long there would
        // throw. Example: 512 and 2048 give Progress(512, 2048). 512 and 0 give null, as does any
        // null input.
        this.progress = (bytesDownloaded == null
                        || totalBytesToDownload == null
                        || totalBytesToDownload == 0L)
                ? null
                : new Progress(bytesDownloaded, totalBytesToDownload);
    }

    /** Returns the status code of the result. */
    public int getErrorCode() {
        return errorCode;
    }

    /** Returns the install state of a installation session. */
    public @InstallState int getInstallState() {
        return installState;
    }

    /** Returns the progress update of the installation. */
    @Nullable
    public Progress getProgress() {
        return progress;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        int headerPosition = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, getSessionId());
        SafeParcelWriter.writeInt(dest, 2, getInstallState());
        // Nullable Longs are written as they are, with no substitute value.
        SafeParcelWriter.writeLongObject(dest, 3, bytesDownloaded, false);
        SafeParcelWriter.writeLongObject(dest, 4, totalBytesToDownload, false);
        SafeParcelWriter.writeInt(dest, 5, getErrorCode());
        SafeParcelWriter.finishObjectHeader(dest, headerPosition);
    }

    public int getSessionId() {
        return sessionId;
    }
}
