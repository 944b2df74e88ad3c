package app.builder;

import De.l_2;
import De.m_2;

import Fc.M0_2;

public final class BuilderKt {
    @sf.a_2
    @l_2
    public static final jf.b_2 create(boolean build, @m_2 dd.l_2<? super jf.b_2, M0_2> block) {
        jf.b_2 builder = jf.b_2.c.a();
        // A null block is allowed and simply skipped.
        if (block != null) {
            block.invoke(builder);
        }
        // Calls c() only after block has run, so it sees every change the block made.
        if (build) {
            builder.c();
        }
        return builder;
    }

    // Bit 0 of mask defaults build to true, bit 1 defaults block to null.
    public static jf.b_2 create$default(boolean build, dd.l_2 block, int mask, Object ignored) {
        return create((mask & 1) != 0 ? true : build, (mask & 2) != 0 ? null : block);
    }
}
