/*
 * Marks a wrapped Type as non-null.
 */
package api

class NonNullType(val ofType: Type) : Type() {
  @Suppress("DEPRECATION", "OverridingDeprecatedMember")
  @Deprecated(message = "Use rawType instead", replaceWith = ReplaceWith(expression = "rawType()"))
  override fun rawTypeCompat(): NamedType = ofType.rawType()

  /**
   * Delegates recursively, so nested wrappers unwrap to the innermost NamedType.
   */
  override fun rawType(): NamedType = ofType.rawType()
}
