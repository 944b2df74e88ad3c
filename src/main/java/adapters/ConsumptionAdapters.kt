/*
 * Converts the widget consumption query response between JSON and WidgetQuery model objects, in
 * both directions. Reading starts at ConsumptionsAdapter and goes down the chain consumptions,
 * then consumptionsForAppWidget, then the per-field adapters. Each nested object is read through
 * obj(), which opens and closes the JSON object around the inner adapter, so each adapter handles
 * only the keys inside its own braces. Writing follows the same chain and emits every key in a
 * fixed order. The objects keep nothing between calls except their fixed key lists, so the same
 * instances serve every read and write.
 */
package adapters

import datetime.DateTime
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.DoubleAdapter
import com.apollographql.apollo3.api.NullableDoubleAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import app.push.TimestampAdapter
import app.widget.WidgetQuery
import types.Volume
import typeadapters.VolumeAdapter

internal object ConsumptionAdapters {

  /**
   * This is the root adapter, and its own methods never open or close an object, so the reader or
   * writer must already be positioned inside the root object.
   */
  internal object ConsumptionsAdapter : Adapter<WidgetQuery.Data> {

    /**
     * selectName returns positions in this list, so the numbers in the when branches below must
     * follow this order.
     */
    val responseNames = listOf("consumptions")

    override fun fromJson(
      reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters
    ): WidgetQuery.Data {
      var consumptions: WidgetQuery.Consumptions? = null
      // Reads keys until selectName gives a result outside the listed indexes, which ends the
      // loop. If a key appears twice, the later value overwrites the earlier one.
      while (true) {
        when (reader.selectName(responseNames)) {
          0 -> consumptions = ConsumptionsForAppWidgetAdapter.obj()
            .fromJson(
              reader,
              customScalarAdapters
            )
          else -> break
        }
      }
      // The !! makes consumptions required: a response without it throws NullPointerException here
      // instead of building a partial Data.
      return WidgetQuery.Data(consumptions = consumptions!!)
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: WidgetQuery.Data
    ) {
      // The name must be written before its value. obj() then wraps the nested value in its own
      // braces.
      writer.name("consumptions")
      ConsumptionsForAppWidgetAdapter.obj()
        .toJson(
          writer,
          customScalarAdapters,
          value.consumptions
        )
    }
  }

  internal object ConsumptionsForAppWidgetAdapter : Adapter<WidgetQuery.Consumptions> {

    val responseNames = listOf("consumptionsForAppWidget")

    override fun fromJson(
      reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters
    ): WidgetQuery.Consumptions {
      var consumptionsForAppWidget: WidgetQuery.ConsumptionsForAppWidget? = null
      while (true) {
        when (reader.selectName(responseNames)) {
          0 -> consumptionsForAppWidget = ConsumptionAdapter.obj()
            .fromJson(
              reader,
              customScalarAdapters
            )
          else -> break
        }
      }
      // As with consumptions, a missing consumptionsForAppWidget key throws at the !! rather than
      // producing a null field.
      return WidgetQuery.Consumptions(
          consumptionsForAppWidget =
              consumptionsForAppWidget!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: WidgetQuery.Consumptions
    ) {
      writer.name("consumptionsForAppWidget")
      ConsumptionAdapter.obj()
        .toJson(
          writer,
          customScalarAdapters,
          value.consumptionsForAppWidget
        )
    }
  }

  /**
   * Reads five keys. accumulated, expirationDate and unit are required, while lowData and
   * percentageBar may be missing or null.
   */
  internal object ConsumptionAdapter : Adapter<WidgetQuery.ConsumptionsForAppWidget> {

    /**
     * The list order fixes the indexes 0 to 4 used below. For example, selectName returns 3 when
     * the next key is expirationDate.
     */
    val responseNames = listOf("accumulated", "lowData", "percentageBar", "expirationDate", "unit")

    override fun fromJson(
      reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters
    ): WidgetQuery.ConsumptionsForAppWidget {
      var accumulated: WidgetQuery.Accumulated? = null
      var lowData: WidgetQuery.LowData? = null
      var percentageBar: Double? = null
      var expirationDate: DateTime? = null
      var unit: WidgetQuery.Unit? = null
      while (true) {
        when (reader.selectName(responseNames)) {
          0 -> accumulated = UsageAdapter.obj().fromJson(reader, customScalarAdapters)
          // nullable() turns a JSON null into null before ColorVolumeAdapter is called. Any other
          // value is read as an object through obj().
          1 -> lowData = ColorVolumeAdapter.obj().nullable()
              .fromJson(
                  reader,
                  customScalarAdapters
              )
          // percentageBar stays null both when the key is missing and when its value is JSON null.
          2 -> percentageBar = NullableDoubleAdapter
              .fromJson(
                  reader,
                  customScalarAdapters
              )
          3 -> expirationDate = TimestampAdapter.ADAPTER
              .fromJson(
                  reader,
                  customScalarAdapters
              )
          4 -> unit = LeftMaxAdapter.obj()
              .fromJson(
                  reader,
                  customScalarAdapters
              )
          else -> break
        }
      }
      // Example: a body with accumulated, expirationDate and unit but no lowData gives lowData =
      // null. A body without unit throws at unit!! instead.
      return WidgetQuery.ConsumptionsForAppWidget(
          accumulated = accumulated!!,
          lowData = lowData,
          percentageBar = percentageBar,
          expirationDate = expirationDate!!,
          unit = unit!!
      )
    }

    /**
     * Writes all five keys in list order. A null lowData or percentageBar is written as a JSON
     * null, not left out.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: WidgetQuery.ConsumptionsForAppWidget
    ) {
      writer.name("accumulated")
      UsageAdapter.obj()
        .toJson(
          writer,
          customScalarAdapters,
          value.accumulated
        )
      writer.name("lowData")
      ColorVolumeAdapter.obj().nullable()
        .toJson(
          writer,
          customScalarAdapters,
          value.lowData
        )
      writer.name("percentageBar")
      NullableDoubleAdapter
        .toJson(
          writer,
          customScalarAdapters,
          value.percentageBar
        )
      writer.name("expirationDate")
      TimestampAdapter.ADAPTER
        .toJson(
          writer,
          customScalarAdapters,
          value.expirationDate
        )
      writer.name("unit")
      LeftMaxAdapter.obj()
        .toJson(
          writer,
          customScalarAdapters,
          value.unit
        )
    }
  }

  /**
   * Maps three numbers one to one and does not check how they relate. For
   * {"consumed":1.5,"left":3.5,"max":5} it returns Accumulated(1.5, 3.5, 5.0).
   */
  internal object UsageAdapter : Adapter<WidgetQuery.Accumulated> {

    val responseNames = listOf("consumed", "left", "max")

    override fun fromJson(
      reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters
    ): WidgetQuery.Accumulated {
      var consumed: Double? = null
      var left: Double? = null
      var max: Double? = null
      while (true) {
        when (reader.selectName(responseNames)) {
          0 -> consumed = DoubleAdapter.fromJson(reader, customScalarAdapters)
          1 -> left = DoubleAdapter.fromJson(reader, customScalarAdapters)
          2 -> max = DoubleAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // All three values are required, so any missing key throws NullPointerException here.
      return WidgetQuery.Accumulated(consumed = consumed!!, left = left!!, max = max!!)
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: WidgetQuery.Accumulated
    ) {
      writer.name("consumed")
      DoubleAdapter.toJson(writer, customScalarAdapters, value.consumed)
      writer.name("left")
      DoubleAdapter.toJson(writer, customScalarAdapters, value.left)
      writer.name("max")
      DoubleAdapter.toJson(writer, customScalarAdapters, value.max)
    }
  }

  /**
   * Reads the same left and max keys as UsageAdapter, but as strings, and builds WidgetQuery.Unit
   * from them.
   */
  internal object LeftMaxAdapter : Adapter<WidgetQuery.Unit> {

    val responseNames = listOf("left", "max")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): WidgetQuery.Unit {
      var left: String? = null
      var max: String? = null
      while (true) {
        when (reader.selectName(responseNames)) {
          0 -> left = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> max = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Both strings are required, so an object missing either key throws here.
      return WidgetQuery.Unit(left = left!!, max = max!!)
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: WidgetQuery.Unit
    ) {
      writer.name("left")
      StringAdapter.toJson(writer, customScalarAdapters, value.left)
      writer.name("max")
      StringAdapter.toJson(writer, customScalarAdapters, value.max)
    }
  }

  /**
   * Both fields are optional: an empty object {} gives LowData(color = null, volume = null)
   * without throwing.
   */
  internal object ColorVolumeAdapter : Adapter<WidgetQuery.LowData> {

    val responseNames = listOf("color", "volume")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): WidgetQuery.LowData {
      var color: String? = null
      var volume: Volume? = null
      while (true) {
        when (reader.selectName(responseNames)) {
          0 -> color = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // VolumeAdapter converts the volume value, and nullable() passes a JSON null through as
          // null.
          1 -> volume = VolumeAdapter.nullable()
              .fromJson(
                  reader,
                  customScalarAdapters
              )
          else -> break
        }
      }
      return WidgetQuery.LowData(color = color, volume = volume)
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: WidgetQuery.LowData
    ) {
      // Both keys are always written, with null values written as JSON null, so the output has the
      // same shape whatever is filled in.
      writer.name("color")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.color)
      writer.name("volume")
      VolumeAdapter.nullable()
          .toJson(
              writer,
              customScalarAdapters,
              value.volume
          )
    }
  }

}
