/*
 * Converts the JSON response of GetConsumptionQuery to and from its nested model classes, with one
 * adapter object per level. Reading starts at ConsumptionsAdapter for Data, which hands the
 * consumptions object to UnitConsumptionsAdapter; that reads a list of ConsumptionsForUnit through
 * ConsumptionAdapter, and each of those reads a FullInfo through TotalAdapter, which uses
 * AmountAdapter for the total and PriceAdapter for each component. Nested objects pass through
 * obj() and arrays through list(), so each inner adapter only handles the name/value pairs inside
 * the braces. Every field is forced non-null with !! once its object ends, and writing emits
 * fields in the order of RESPONSE_NAMES.
 */
package adapters

import datetime.DateTime
import java.io.IOException
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.DoubleAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.obj
import app.widget.GetConsumptionQuery
import app.push.TimestampAdapter

// Response adapters for GetConsumptionQuery; each reads fields until a name outside RESPONSE_NAMES is selected.
object ResponseAdapters {
    /**
     * Builds a GetConsumptionQuery.Total from two string fields.
     */
    object AmountAdapter : Adapter<GetConsumptionQuery.Total> {
        /**
         * The position of each name here is the index selectName returns, so reordering this list
         * has to be matched by the numbered branches in fromJson.
         */
        val RESPONSE_NAMES: List<String> = listOf<String>("amount", "text")

        @Throws(IOException::class)
        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetConsumptionQuery.Total {
            var amount: String? = null
            var text: String? = null
            // Fields may arrive in any order, since selectName matches them by name. The loop
            // leaves through the else branch when selectName returns -1, as it does at the end of
            // the object. A field that appears twice keeps its last value.
            while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> amount = StringAdapter.fromJson(reader, customScalarAdapters)
                    1 -> text = StringAdapter.fromJson(reader, customScalarAdapters)
                    else -> return GetConsumptionQuery.Total(amount = amount!!, text = text!!)
                }
            }
        }

        @Throws(IOException::class)
        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetConsumptionQuery.Total) {
            // Only the name/value pairs are written here; the surrounding braces come from the
            // obj() wrapper that TotalAdapter applies.
            writer.name("amount")
            StringAdapter.toJson(writer, customScalarAdapters, value.amount)
            writer.name("text")
            StringAdapter.toJson(writer, customScalarAdapters, value.text)
        }
    }

    /**
     * Same shape as AmountAdapter, but it builds a GetConsumptionQuery.Component.
     */
    object PriceAdapter : Adapter<GetConsumptionQuery.Component> {
        val RESPONSE_NAMES: List<String> = listOf<String>("amount", "text")

        @Throws(IOException::class)
        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetConsumptionQuery.Component {
            // A component that lacks one field fails at the !! when its object ends. For example,
            // {"amount": "x"} with no text throws a NullPointerException instead of returning a
            // Component.
            var amount: String? = null
            var text: String? = null
            while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> amount = StringAdapter.fromJson(reader, customScalarAdapters)
                    1 -> text = StringAdapter.fromJson(reader, customScalarAdapters)
                    else -> return GetConsumptionQuery.Component(amount = amount!!, text = text!!)
                }
            }
        }

        @Throws(IOException::class)
        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetConsumptionQuery.Component) {
            writer.name("amount")
            StringAdapter.toJson(writer, customScalarAdapters, value.amount)
            writer.name("text")
            StringAdapter.toJson(writer, customScalarAdapters, value.text)
        }
    }

    /**
     * Builds a GetConsumptionQuery.FullInfo from one nested object and one array of objects.
     */
    object TotalAdapter : Adapter<GetConsumptionQuery.FullInfo> {
        val RESPONSE_NAMES: List<String> = listOf<String>("total", "components")

        @Throws(IOException::class)
        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetConsumptionQuery.FullInfo {
            var total: GetConsumptionQuery.Total? = null
            var components: List<GetConsumptionQuery.Component>? = null
            while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    // AmountAdapter.obj() opens the nested object, runs AmountAdapter's field
                    // loop, then closes the object, so the reader is back at this level for the
                    // next name.
                    0 -> total = AmountAdapter.obj().fromJson(reader, customScalarAdapters)
                    // list() reads the JSON array and applies the obj()-wrapped PriceAdapter to
                    // each element. An empty array yields an empty list, which passes the !!
                    // check; a missing components field does not.
                    1 -> components = PriceAdapter.obj().list().fromJson(reader, customScalarAdapters)
                    else -> return GetConsumptionQuery.FullInfo(total = total!!, components = components!!)
                }
            }
        }

        @Throws(IOException::class)
        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetConsumptionQuery.FullInfo) {
            writer.name("total")
            AmountAdapter.obj().toJson(writer, customScalarAdapters, value.total)
            writer.name("components")
            PriceAdapter.obj().list().toJson(writer, customScalarAdapters, value.components)
        }
    }

    object ConsumptionAdapter : Adapter<GetConsumptionQuery.ConsumptionsForUnit> {
        /**
         * Eight names, matched to branches 0 through 7 below.
         */
        val RESPONSE_NAMES: List<String> = listOf<String>("formattedUnitMobile", "description", "max", "consumed", "left", "unit", "expirationDate", "fullInfo")

        @Throws(IOException::class)
        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetConsumptionQuery.ConsumptionsForUnit {
            var formattedUnitMobile: String? = null
            var description: String? = null
            var max: Double? = null
            var consumed: Double? = null
            var left: Double? = null
            var unit: String? = null
            var expirationDate: DateTime? = null
            var fullInfo: GetConsumptionQuery.FullInfo? = null
            // Every one of the eight fields is required. Any field still null when selectName
            // returns -1 makes the !! in the else branch throw.
            while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> formattedUnitMobile = StringAdapter.fromJson(reader, customScalarAdapters)
                    1 -> description = StringAdapter.fromJson(reader, customScalarAdapters)
                    // DoubleAdapter reads JSON numbers, so an integer such as 500 becomes 500.0.
                    2 -> max = DoubleAdapter.fromJson(reader, customScalarAdapters)
                    3 -> consumed = DoubleAdapter.fromJson(reader, customScalarAdapters)
                    4 -> left = DoubleAdapter.fromJson(reader, customScalarAdapters)
                    5 -> unit = StringAdapter.fromJson(reader, customScalarAdapters)
                    6 -> expirationDate = TimestampAdapter.adapter().fromJson(reader, customScalarAdapters)
                    // The fullInfo object goes through TotalAdapter.obj(), which supplies the
                    // braces that TotalAdapter's own loop does not read.
                    7 -> fullInfo = TotalAdapter.obj().fromJson(reader, customScalarAdapters)
                    else -> return GetConsumptionQuery.ConsumptionsForUnit(formattedUnitMobile = formattedUnitMobile!!, description = description!!, max = max!!, consumed = consumed!!, left = left!!, unit = unit!!, expirationDate = expirationDate!!, fullInfo = fullInfo!!)
                }
            }
        }

        @Throws(IOException::class)
        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetConsumptionQuery.ConsumptionsForUnit) {
            // Fields are written in RESPONSE_NAMES order. fromJson does not rely on that order
            // because it matches by name.
            writer.name("formattedUnitMobile")
            StringAdapter.toJson(writer, customScalarAdapters, value.formattedUnitMobile)
            writer.name("description")
            StringAdapter.toJson(writer, customScalarAdapters, value.description)
            writer.name("max")
            DoubleAdapter.toJson(writer, customScalarAdapters, value.max)
            writer.name("consumed")
            DoubleAdapter.toJson(writer, customScalarAdapters, value.consumed)
            writer.name("left")
            DoubleAdapter.toJson(writer, customScalarAdapters, value.left)
            writer.name("unit")
            StringAdapter.toJson(writer, customScalarAdapters, value.unit)
            writer.name("expirationDate")
            TimestampAdapter.adapter().toJson(writer, customScalarAdapters, value.expirationDate)
            writer.name("fullInfo")
            // The same obj() wrapper used in reading writes the braces around the nested FullInfo
            // here.
            TotalAdapter.obj().toJson(writer, customScalarAdapters, value.fullInfo)
        }
    }

    object UnitConsumptionsAdapter : Adapter<GetConsumptionQuery.Consumptions> {
        val RESPONSE_NAMES: List<String> = listOf<String>("consumptionsForUnit")

        @Throws(IOException::class)
        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetConsumptionQuery.Consumptions {
            var consumptionsForUnit: List<GetConsumptionQuery.ConsumptionsForUnit>? = null
            // With a single name, index 0 is the only match and any other result ends the loop. If
            // consumptionsForUnit never appears, the variable stays null and the !! on the return
            // throws.
            while (reader.selectName(RESPONSE_NAMES) == 0) {
                // Each element of the array becomes one ConsumptionsForUnit through
                // ConsumptionAdapter wrapped in obj().
                consumptionsForUnit = ConsumptionAdapter.obj().list().fromJson(reader, customScalarAdapters)
            }
            return GetConsumptionQuery.Consumptions(consumptionsForUnit = consumptionsForUnit!!)
        }

        @Throws(IOException::class)
        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetConsumptionQuery.Consumptions) {
            writer.name("consumptionsForUnit")
            ConsumptionAdapter.obj().list().toJson(writer, customScalarAdapters, value.consumptionsForUnit)
        }
    }

    /**
     * Top of the chain; it reads the consumptions field of Data and delegates its contents down
     * through the adapters above.
     */
    object ConsumptionsAdapter : Adapter<GetConsumptionQuery.Data> {
        val RESPONSE_NAMES: List<String> = listOf<String>("consumptions")

        @Throws(IOException::class)
        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetConsumptionQuery.Data {
            var consumptions: GetConsumptionQuery.Consumptions? = null
            // Same single-name loop as UnitConsumptionsAdapter: a repeated consumptions field
            // keeps the last value, and a missing one throws at the !! below.
            while (reader.selectName(RESPONSE_NAMES) == 0) {
                consumptions = UnitConsumptionsAdapter.obj().fromJson(reader, customScalarAdapters)
            }
            return GetConsumptionQuery.Data(consumptions = consumptions!!)
        }

        @Throws(IOException::class)
        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetConsumptionQuery.Data) {
            // No beginObject or endObject call is made here; only the consumptions pair is
            // written, and its nested object gets its braces from obj().
            writer.name("consumptions")
            UnitConsumptionsAdapter.obj().toJson(writer, customScalarAdapters, value.consumptions)
        }
    }
}
