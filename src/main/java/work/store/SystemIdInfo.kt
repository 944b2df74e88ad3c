/*
 * Room entity that links one generation of a WorkSpec to an integer system id, and cascades with
 * its WorkSpec.
 */
package work.store

import androidx.work.impl.model.WorkSpec
import androidx.annotation.RestrictTo
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey

/** Database model used to track the [SystemIdInfo] objects with [WorkSpec] */
@Entity(
    primaryKeys = ["work_spec_id", "generation"],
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
 * Keyed by (work_spec_id, generation), so each generation of a spec has one systemId. The
 * generation column defaults to 0.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
data class SystemIdInfo(
    @ColumnInfo(name = "work_spec_id") @JvmField val workSpecId: String,
    @ColumnInfo(defaultValue = "0") val generation: Int,
    @ColumnInfo(name = "system_id") @JvmField val systemId: Int
)
