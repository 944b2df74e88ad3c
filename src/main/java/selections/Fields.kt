/*
 * Builds Apollo compiled-selection trees for three queries out of small helpers. field wraps a
 * name, a compiled type and any nested selections into a CompiledField, and objectType names the
 * object type of a field that has sub-selections. The short type vals let each tree read like its
 * query document, with notNull() and list() wrapping a type the way ! and [] do in GraphQL. The
 * consumption and MSISDN trees are built once, on first use of their object; the widget tree is
 * built anew on every build() call.
 */
package selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFloatType
import com.apollographql.apollo3.api.CompiledStringType
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledType
import com.apollographql.apollo3.api.ObjectType
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import datetime.DateTime
import types.Volume

/**
 * The vararg becomes the field's child list. A scalar leaf passes none and so gets an empty list.
 */
internal fun field(name: String, type: CompiledType, vararg selections: CompiledSelection): CompiledField =
    CompiledField.Builder(name, type).selections(selections.toList()).build()

internal fun objectType(name: String) = ObjectType.Builder(name).build()

internal val string = CompiledStringType
internal val float = CompiledFloatType
internal val dateTime = DateTime.type
internal val volume = Volume.type

/** The compiled selections of the GetConsumption query, as its document selects them. */
object ConsumptionSelections {
    /**
     * Shared by total and each component. Both are objects that select a non-null amount and text,
     * and the array is spread into each with *.
     */
    private val amountText = arrayOf(field("amount", string.notNull()), field("text", string.notNull()))

    /**
     * Type wrappers read inside out: objectType("ConsumptionsForUnit").notNull().list().notNull()
     * is [ConsumptionsForUnit!]!, a non-null list of non-null entries.
     */
    val root: List<CompiledSelection> = listOf(
        field("consumptions", objectType("Consumptions").notNull(),
            field("consumptionsForUnit", objectType("ConsumptionsForUnit").notNull().list().notNull(),
                field("formattedUnitMobile", string.notNull()),
                field("description", string.notNull()),
                field("max", float.notNull()),
                field("consumed", float.notNull()),
                field("left", float.notNull()),
                field("unit", string.notNull()),
                field("expirationDate", dateTime.notNull()),
                field("fullInfo", objectType("FullInfo").notNull(),
                    field("total", objectType("Total").notNull(), *amountText),
                    field("components", objectType("Component").notNull().list().notNull(), *amountText),
                ),
            ),
        ),
    )
}

/** The compiled selections of the Widget query. */
object ResponseFields {
    /**
     * Unlike the other trees, lowData, its color and volume, and percentageBar have no notNull(),
     * so each may be null in a response.
     */
    fun build(): List<CompiledSelection> = listOf(
        field("consumptions", objectType("Consumptions").notNull(),
            field("consumptionsForAppWidget", objectType("ConsumptionsForAppWidget").notNull(),
                field("accumulated", objectType("Accumulated").notNull(),
                    field("consumed", float.notNull()), field("left", float.notNull()), field("max", float.notNull())),
                field("lowData", objectType("LowData"), field("color", string), field("volume", volume)),
                field("percentageBar", float),
                field("expirationDate", dateTime.notNull()),
                field("unit", objectType("Unit").notNull(), field("left", string.notNull()), field("max", string.notNull())),
            ),
        ),
    )
}

/** The compiled selections of the GetMsisdnData query. */
object MsisdnSelections {
    /**
     * contract is nullable, but when it is present its msisdn is declared non-null.
     */
    val root: List<CompiledSelection> = listOf(
        field("currentCustomer", objectType("Customer").notNull(),
            field("contract", objectType("Contract"), field("msisdn", string.notNull())),
        ),
    )
}
