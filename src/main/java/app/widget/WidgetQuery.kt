/*
 * Defines a GraphQL query with no variables that fetches consumption figures for an app widget.
 * Apollo sends the text from queryText() as the query, parses the response into Data through
 * ConsumptionsAdapter, and describes the root selections with ResponseFields. The nested data
 * classes follow the query's field tree.
 */
package app.widget

import adapters.ConsumptionAdapters
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import datetime.DateTime
import selections.ResponseFields
import types.QueryType
import types.Volume

class WidgetQuery : Query<WidgetQuery.Data> {

    // The query takes no variables, so nothing is written.
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {

    }

    override fun adapter(): Adapter<Data> {
        // obj() wraps the consumptions adapter so that it reads the response as a JSON object and
        // builds Data from it.
        return ConsumptionAdapters.ConsumptionsAdapter.obj()
    }

    override fun rootField(): CompiledField {
        // The root field is named "data" and typed as QueryType, and its child selections come
        // from ResponseFields.
        return CompiledField.Builder("data", QueryType.type).selections(ResponseFields.build()).build()
    }

    override fun document(): String {
        return queryText()
    }

    override fun equals(other: Any?): Boolean {
        // The query holds no state, so any two instances of this exact class are equal.
        return other != null && other::class == WidgetQuery::class

    }

    override fun hashCode(): Int {
        // Hashing the class keeps hashCode consistent with equals, so all instances share one
        // hash.
        return WidgetQuery::class.hashCode()
    }

    override fun id(): String {
        return OPERATION_ID
    }

    override fun name(): String {
        return OPERATION_NAME
    }

    data class Data(val consumptions: Consumptions) : Query.Data

    data class Consumptions(val consumptionsForAppWidget: ConsumptionsForAppWidget)

    /**
     * lowData and percentageBar are nullable, while the other fields are always required when Data
     * is built.
     */
    data class ConsumptionsForAppWidget(
        val accumulated: Accumulated,
        val lowData: LowData?,
        val percentageBar: Double?,
        val expirationDate: DateTime,
        val unit: Unit
    )

    data class Accumulated(
        val consumed: Double,
        val left: Double,
        val max: Double
    )

    data class LowData(val color: String?, val volume: Volume?)

    data class Unit(
        val left: String,
        val max: String
    )

    companion object {

        /**
         * The query
         */
        fun queryText(): String {
            // The nesting in this text matches Data > Consumptions > ConsumptionsForAppWidget and
            // its child classes.
            return "query Widget { consumptions { consumptionsForAppWidget { accumulated { consumed left max } lowData { color volume } percentageBar expirationDate unit { left max } } } }"
        }

        /**
         * id() returns this constant as the operation's identifier.
         */
        const val OPERATION_ID = "47d7fdb8e850165c714fc1d8a38609b9ab9ca1b40d64f866394958c76f05882c"

        const val OPERATION_NAME = "Widget"
    }
}
