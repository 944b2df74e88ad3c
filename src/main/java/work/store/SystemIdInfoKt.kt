/*
 * Builds a SystemIdInfo from a WorkGenerationalId's two fields plus systemId.
 */
package work.store

fun toSystemIdInfo(generationalId: WorkGenerationalId, systemId: Int): SystemIdInfo = SystemIdInfo(
    generationalId.workSpecId,
    generationalId.generation,
    systemId
)
