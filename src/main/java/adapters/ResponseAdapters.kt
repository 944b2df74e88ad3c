package adapters

import datetime.DateTime
import java.io.IOException
import api.D_2
import api.b_2
import api.d_2
import app.widget.GetConsumptionQuery
import app.json.f_2
import app.json.h_2
import app.push.TimestampAdapter

// Response adapters for GetConsumptionQuery; each reads fields until a name outside RESPONSE_NAMES is selected.
object ResponseAdapters {
    object AmountAdapter : b_2<GetConsumptionQuery.Total> {
        /**
         * These are the same names as PriceAdapter's. The two adapters differ only in producing
         * Total rather than Component.
         */
        val RESPONSE_NAMES: List<String> = listOf<String>("amount", "text")

        @Throws(IOException::class)
        override fun b(reader: f_2, customScalarAdapters: D_2): GetConsumptionQuery.Total {
            var amount: String? = null
            var text: String? = null
            while (true) {
                // Index 0 maps to amount and 1 to text. Any other result builds Total, and the !!
                // throws unless both were read.
                when (reader.d4(RESPONSE_NAMES)) {
                    0 -> amount = d_2.a.b(reader, customScalarAdapters)
                    1 -> text = d_2.a.b(reader, customScalarAdapters)
                    else -> return GetConsumptionQuery.Total(amount = amount!!, text = text!!)
                }
            }
        }

        @Throws(IOException::class)
        override fun a(writer: h_2, customScalarAdapters: D_2, value: GetConsumptionQuery.Total) {
            writer.r2("amount")
            d_2.a.a(writer, customScalarAdapters, value.amount)
            writer.r2("text")
            d_2.a.a(writer, customScalarAdapters, value.text)
        }
    }

    object PriceAdapter : b_2<GetConsumptionQuery.Component> {
        val RESPONSE_NAMES: List<String> = listOf<String>("amount", "text")

        @Throws(IOException::class)
        override fun b(reader: f_2, customScalarAdapters: D_2): GetConsumptionQuery.Component {
            var amount: String? = null
            var text: String? = null
            while (true) {
                // Index 0 maps to amount and 1 to text. Any other result builds Component, and
                // both must have been read.
                when (reader.d4(RESPONSE_NAMES)) {
                    0 -> amount = d_2.a.b(reader, customScalarAdapters)
                    1 -> text = d_2.a.b(reader, customScalarAdapters)
                    else -> return GetConsumptionQuery.Component(amount = amount!!, text = text!!)
                }
            }
        }

        @Throws(IOException::class)
        override fun a(writer: h_2, customScalarAdapters: D_2, value: GetConsumptionQuery.Component) {
            writer.r2("amount")
            d_2.a.a(writer, customScalarAdapters, value.amount)
            writer.r2("text")
            d_2.a.a(writer, customScalarAdapters, value.text)
        }
    }

    object TotalAdapter : b_2<GetConsumptionQuery.FullInfo> {
        val RESPONSE_NAMES: List<String> = listOf<String>("total", "components")

        @Throws(IOException::class)
        override fun b(reader: f_2, customScalarAdapters: D_2): GetConsumptionQuery.FullInfo {
            var total: GetConsumptionQuery.Total? = null
            var components: List<GetConsumptionQuery.Component>? = null
            while (true) {
                // total is a single Total object. components is a list whose elements are each
                // read with PriceAdapter.
                when (reader.d4(RESPONSE_NAMES)) {
                    0 -> total = d_2.d(AmountAdapter).b(reader, customScalarAdapters)
                    1 -> components = d_2.a(d_2.d(PriceAdapter)).b(reader, customScalarAdapters)
                    else -> return GetConsumptionQuery.FullInfo(total = total!!, components = components!!)
                }
            }
        }

        @Throws(IOException::class)
        override fun a(writer: h_2, customScalarAdapters: D_2, value: GetConsumptionQuery.FullInfo) {
            writer.r2("total")
            d_2.d(AmountAdapter).a(writer, customScalarAdapters, value.total)
            writer.r2("components")
            d_2.a(d_2.d(PriceAdapter)).a(writer, customScalarAdapters, value.components)
        }
    }

    object ConsumptionAdapter : b_2<GetConsumptionQuery.ConsumptionsForUnit> {
        /**
         * The when branches in b() pick fields by position in this list (0 is formattedUnitMobile,
         * 7 is fullInfo), so reordering or inserting a name shifts every branch.
         */
        val RESPONSE_NAMES: List<String> = listOf<String>("formattedUnitMobile", "description", "max", "consumed", "left", "unit", "expirationDate", "fullInfo")

        @Throws(IOException::class)
        override fun b(reader: f_2, customScalarAdapters: D_2): GetConsumptionQuery.ConsumptionsForUnit {
            var formattedUnitMobile: String? = null
            var description: String? = null
            var max: Double? = null
            var consumed: Double? = null
            var left: Double? = null
            var unit: String? = null
            var expirationDate: DateTime? = null
            var fullInfo: GetConsumptionQuery.FullInfo? = null
            // A repeated field keeps its last value. A field never seen stays null, and the !! on
            // return then throws NullPointerException, so all eight fields are required.
            while (true) {
                when (reader.d4(RESPONSE_NAMES)) {
                    0 -> formattedUnitMobile = d_2.a.b(reader, customScalarAdapters)
                    1 -> description = d_2.a.b(reader, customScalarAdapters)
                    2 -> max = d_2.c.b(reader, customScalarAdapters)
                    3 -> consumed = d_2.c.b(reader, customScalarAdapters)
                    4 -> left = d_2.c.b(reader, customScalarAdapters)
                    5 -> unit = d_2.a.b(reader, customScalarAdapters)
                    6 -> expirationDate = TimestampAdapter.adapter().b(reader, customScalarAdapters)
                    // fullInfo nests TotalAdapter, which nests AmountAdapter for total and a list
                    // read with PriceAdapter for components.
                    7 -> fullInfo = d_2.d(TotalAdapter).b(reader, customScalarAdapters)
                    else -> return GetConsumptionQuery.ConsumptionsForUnit(formattedUnitMobile = formattedUnitMobile!!, description = description!!, max = max!!, consumed = consumed!!, left = left!!, unit = unit!!, expirationDate = expirationDate!!, fullInfo = fullInfo!!)
                }
            }
        }

        @Throws(IOException::class)
        override fun a(writer: h_2, customScalarAdapters: D_2, value: GetConsumptionQuery.ConsumptionsForUnit) {
            writer.r2("formattedUnitMobile")
            d_2.a.a(writer, customScalarAdapters, value.formattedUnitMobile)
            writer.r2("description")
            d_2.a.a(writer, customScalarAdapters, value.description)
            writer.r2("max")
            d_2.c.a(writer, customScalarAdapters, value.max)
            writer.r2("consumed")
            d_2.c.a(writer, customScalarAdapters, value.consumed)
            writer.r2("left")
            d_2.c.a(writer, customScalarAdapters, value.left)
            writer.r2("unit")
            d_2.a.a(writer, customScalarAdapters, value.unit)
            writer.r2("expirationDate")
            TimestampAdapter.adapter().a(writer, customScalarAdapters, value.expirationDate)
            writer.r2("fullInfo")
            d_2.d(TotalAdapter).a(writer, customScalarAdapters, value.fullInfo)
        }
    }

    object UnitConsumptionsAdapter : b_2<GetConsumptionQuery.Consumptions> {
        val RESPONSE_NAMES: List<String> = listOf<String>("consumptionsForUnit")

        @Throws(IOException::class)
        override fun b(reader: f_2, customScalarAdapters: D_2): GetConsumptionQuery.Consumptions {
            var consumptionsForUnit: List<GetConsumptionQuery.ConsumptionsForUnit>? = null
            // Any result other than 0 ends the loop. If consumptionsForUnit never appeared, the !!
            // below throws.
            while (reader.d4(RESPONSE_NAMES) == 0) {
                consumptionsForUnit = d_2.a(d_2.d(ConsumptionAdapter)).b(reader, customScalarAdapters)
            }
            return GetConsumptionQuery.Consumptions(consumptionsForUnit = consumptionsForUnit!!)
        }

        @Throws(IOException::class)
        override fun a(writer: h_2, customScalarAdapters: D_2, value: GetConsumptionQuery.Consumptions) {
            writer.r2("consumptionsForUnit")
            d_2.a(d_2.d(ConsumptionAdapter)).a(writer, customScalarAdapters, value.consumptionsForUnit)
        }
    }

    object ConsumptionsAdapter : b_2<GetConsumptionQuery.Data> {
        val RESPONSE_NAMES: List<String> = listOf<String>("consumptions")

        @Throws(IOException::class)
        override fun b(reader: f_2, customScalarAdapters: D_2): GetConsumptionQuery.Data {
            var consumptions: GetConsumptionQuery.Consumptions? = null
            // Any result other than 0 ends the loop. A response without consumptions fails at the
            // !! below.
            while (reader.d4(RESPONSE_NAMES) == 0) {
                consumptions = d_2.d(UnitConsumptionsAdapter).b(reader, customScalarAdapters)
            }
            return GetConsumptionQuery.Data(consumptions = consumptions!!)
        }

        @Throws(IOException::class)
        override fun a(writer: h_2, customScalarAdapters: D_2, value: GetConsumptionQuery.Data) {
            writer.r2("consumptions")
            d_2.d(UnitConsumptionsAdapter).a(writer, customScalarAdapters, value.consumptions)
        }
    }
}
