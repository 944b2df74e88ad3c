/*
 * Marker interface whose use is restricted to its library group.
 */
package app.meta;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface LibraryGroup {
}
