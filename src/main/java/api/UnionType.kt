/*
 * Named type that holds its Member values in the order passed.
 */
package api

class UnionType(name: String, vararg val members: Member) : NamedType(name)
