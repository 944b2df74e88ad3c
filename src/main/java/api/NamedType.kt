package api

sealed class NamedType(val name: String) : Type() {
  @Suppress("DEPRECATION", "OverridingDeprecatedMember")
  /**
   * Returns the raw (named) type of this type.
   */
  @Deprecated(message = "Use rawType instead", replaceWith = ReplaceWith(expression = "rawType()"))
  override fun rawTypeCompat(): NamedType = this

  /**
   * A named type is its own raw type, which ends the unwrapping chain.
   */
  override fun rawType(): NamedType = this
}
