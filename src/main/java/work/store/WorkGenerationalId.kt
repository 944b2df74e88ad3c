/*
 * Value pair naming a WorkSpec id together with one generation of it.
 */
package work.store

data class WorkGenerationalId(val workSpecId: String, val generation: Int)
