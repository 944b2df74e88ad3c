package app.modules;

import android.os.Parcel;
import android.os.Parcelable;

import j.O_2;
import j.Q_2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import q7.z_2;

/**
 * Status update for modules installation.
 *
 */
@s7.c_2.a_2(creator = "ModuleInstallStatusUpdateCreator")
public class ModuleInstallStatusUpdate extends s7.a_2 {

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
            z_2.v(totalBytesToDownload);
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

    @s7.c_2.c_3(getter = "getSessionId", id = 1)
    public final int sessionId;

    @s7.c_2.c_3(getter = "getInstallState", id = 2)
    @InstallState
    public final int installState;

    /**
     * Boxed so that "not reported" stays distinct from zero. Written and read as nullable.
     */
    @Q_2
    @s7.c_2.c_3(getter = "getBytesDownloaded", id = 3)
    public final Long bytesDownloaded;

    @Q_2
    @s7.c_2.c_3(getter = "getTotalBytesToDownload", id = 4)
    public final Long totalBytesToDownload;

    @s7.c_2.c_3(getter = "getErrorCode", id = 5)
    public final int errorCode;

    @O_2
    public static final Parcelable.Creator<ModuleInstallStatusUpdate> CREATOR = new ModuleInstallStatusUpdateCreator();

    /**
     * Not parcelled. It is rebuilt from fields 3 and 4 whenever the constructor runs, including
     * after unparcelling.
     */
    @Q_2
    public final Progress progress;

    @l7.a_2
    @s7.c_2.b_2
    public ModuleInstallStatusUpdate(
            @s7.c_2.e_2(id = 1) int sessionId,
            @InstallState @s7.c_2.e_2(id = 2) int installState,
            @Q_2 @s7.c_2.e_2(id = 3) Long bytesDownloaded,
            @Q_2 @s7.c_2.e_2(id = 4) Long totalBytesToDownload,
            @s7.c_2.e_2(id = 5) int errorCode) {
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
    @Q_2
    public Progress getProgress() {
        return progress;
    }

    @Override
    public void writeToParcel(@O_2 Parcel dest, int flags) {
        int headerPosition = s7.b_2.a(dest);
        s7.b_2.F(dest, 1, getSessionId());
        s7.b_2.F(dest, 2, getInstallState());
        // Nullable Longs are written as they are, with no substitute value.
        s7.b_2.N(dest, 3, bytesDownloaded, false);
        s7.b_2.N(dest, 4, totalBytesToDownload, false);
        s7.b_2.F(dest, 5, getErrorCode());
        s7.b_2.b(dest, headerPosition);
    }

    public int getSessionId() {
        return sessionId;
    }
}
