package app.builder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.koin.core.KoinApplication;
import org.koin.core.module.KoinApplicationDslMarker;

public final class BuilderKt {
    @KoinApplicationDslMarker
    @NonNull
    public static final KoinApplication create(boolean build, @Nullable Function1<? super KoinApplication, Unit> block) {
        KoinApplication builder = KoinApplication.Companion.init();
        // A null block is allowed and simply skipped.
        if (block != null) {
            block.invoke(builder);
        }
        // Calls createEagerInstances() only after block has run, so it sees every change the block made.
        if (build) {
            builder.createEagerInstances();
        }
        return builder;
    }

    // Bit 0 of mask defaults build to true, bit 1 defaults block to null.
    public static KoinApplication create$default(boolean build, Function1 block, int mask, Object ignored) {
        return create((mask & 1) != 0 ? true : build, (mask & 2) != 0 ? null : block);
    }
}
