/*
 * Room entity that attaches names to a WorkSpec and cascades with it.
 */
package work.store

import androidx.work.impl.model.WorkSpec
import androidx.annotation.RestrictTo
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/** Database model used to track the [WorkName] objects with [WorkSpec] */
@Entity(
    primaryKeys = ["name", "work_spec_id"],
    foreignKeys = [
        ForeignKey(
            entity = WorkSpec::class,
            parentColumns = ["id"],
            childColumns = ["work_spec_id"],
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.CASCADE
        )
    ],
    indices = [Index(value = ["work_spec_id"])]
)
/**
 * The composite key (name, work_spec_id) lets one name cover many specs and one spec carry many
 * names, but not the same pair twice. The extra index serves lookups by spec.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class WorkName(
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "work_spec_id") val workSpecId: String
)
