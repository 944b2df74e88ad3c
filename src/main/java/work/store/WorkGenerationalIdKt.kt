/*
 * Reads a WorkSpec's id and generation into a new WorkGenerationalId on each access.
 */
package work.store

import androidx.work.impl.model.WorkSpec

const val NO_GENERATION = -1L

val WorkSpec.generationalId: WorkGenerationalId
    get() = WorkGenerationalId(this.id, this.generation)
