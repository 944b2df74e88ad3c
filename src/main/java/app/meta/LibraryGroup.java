package app.meta;

import j.d0_2;

/**
 * Declares no members; only the annotation above is attached.
 */
@d0_2(d0_2.a_2.LIBRARY_GROUP)
public interface LibraryGroup {
}
