/*
 * Room entity that stores one progress Data value per WorkSpec.
 */
package work.store

import androidx.work.impl.model.WorkSpec
import androidx.annotation.RestrictTo
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import androidx.work.Data

/**
 * Rows cascade with their parent WorkSpec: deleting the spec deletes its progress, and changing
 * its id rewrites work_spec_id.
 */
@Entity(
    foreignKeys = [
        ForeignKey(
            entity = WorkSpec::class,
            parentColumns = ["id"],
            childColumns = ["work_spec_id"],
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.CASCADE
        )
    ]
)
/**
 * Keyed by work_spec_id alone, so each spec has at most one progress row.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class WorkProgress(
    @PrimaryKey @ColumnInfo(name = "work_spec_id") val workSpecId: String,
    @ColumnInfo(name = "progress") val progress: Data
)
