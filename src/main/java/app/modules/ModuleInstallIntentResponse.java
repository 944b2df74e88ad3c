package app.modules;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import j.O_2;
import j.Q_2;

/** The response of {@link ModuleClient#getInstallModulesIntent}. */
@s7.c_2.a_2(creator = "ModuleInstallIntentResponseCreator")
public class ModuleInstallIntentResponse extends s7.a_2 {

    /**
     * Null is allowed here and is written and read back as null.
     */
    @Q_2
    @s7.c_2.c_3(getter = "getPendingIntent", id = 1)
    public final PendingIntent pendingIntent;

    @O_2
    public static final Parcelable.Creator<ModuleInstallIntentResponse> CREATOR = new ModuleInstallIntentResponseCreator();

    @l7.a_2
    @s7.c_2.b_2
    public ModuleInstallIntentResponse(@Q_2 @s7.c_2.e_2(id = 1) PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    /** Provides a {@link PendingIntent} */
    @Q_2
    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    @Override
    public void writeToParcel(@O_2 Parcel dest, int flags) {
        int headerPosition = s7.b_2.a(dest);
        // The caller's flags are passed on, so the nested PendingIntent is written with the same
        // flags.
        s7.b_2.S(dest, 1, getPendingIntent(), flags, false);
        s7.b_2.b(dest, headerPosition);
    }
}
