/*
 * Reads and writes the GetMsisdnDataQuery response as a chain of three adapters: currentCustomer,
 * then its contract, then the msisdn string inside the contract. Each nested object goes through
 * obj(), which opens and closes its braces, so the inner adapter reads only its own keys. Writing
 * follows the same path and writes the same keys. currentCustomer and msisdn are required and
 * throw when missing, while contract may be missing or null.
 */
package adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import app.widget.GetMsisdnDataQuery

object CustomerQueryAdapters {

  /**
   * This is the root adapter, and it opens no object itself, so the reader or writer must already
   * be inside the root object.
   */
  object CurrentCustomerAdapter : Adapter<GetMsisdnDataQuery.Data> {

    val responseNames = listOf("currentCustomer")

    override fun fromJson(
      reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters
    ): GetMsisdnDataQuery.Data {
      var currentCustomer: GetMsisdnDataQuery.CurrentCustomer? = null
      // Reads keys until selectName gives a result outside the listed indexes. A repeated key
      // overwrites the earlier value.
      while (true) {
        when (reader.selectName(responseNames)) {
          0 -> currentCustomer = ContractAdapter.obj()
            .fromJson(
              reader,
              customScalarAdapters
            )
          else -> break
        }
      }
      // The !! throws NullPointerException when currentCustomer is missing from the response.
      return GetMsisdnDataQuery.Data(currentCustomer = currentCustomer!!)
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: GetMsisdnDataQuery.Data
    ) {
      writer.name("currentCustomer")
      ContractAdapter.obj()
        .toJson(
          writer,
          customScalarAdapters,
          value.currentCustomer
        )
    }
  }
  object ContractAdapter : Adapter<GetMsisdnDataQuery.CurrentCustomer> {

    val responseNames = listOf("contract")

    override fun fromJson(
      reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters
    ): GetMsisdnDataQuery.CurrentCustomer {
      var contract: GetMsisdnDataQuery.Contract? = null
      while (true) {
        when (reader.selectName(responseNames)) {
          // A missing or JSON null contract leaves contract as null, which CurrentCustomer
          // accepts.
          0 -> contract = MsisdnAdapter.obj().nullable()
            .fromJson(
              reader,
              customScalarAdapters
            )
          else -> break
        }
      }
      return GetMsisdnDataQuery.CurrentCustomer(contract = contract)
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: GetMsisdnDataQuery.CurrentCustomer
    ) {
      writer.name("contract")
      // A null contract is still written under the contract key, as a JSON null.
      MsisdnAdapter.obj().nullable()
        .toJson(
          writer,
          customScalarAdapters,
          value.contract
        )
    }
  }

  object MsisdnAdapter : Adapter<GetMsisdnDataQuery.Contract> {

    val responseNames = listOf("msisdn")

    override fun fromJson(
      reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters
    ): GetMsisdnDataQuery.Contract {
      var msisdn: String? = null
      while (true) {
        when (reader.selectName(responseNames)) {
          0 -> msisdn = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A contract object without msisdn throws here, even though the contract itself is optional.
      return GetMsisdnDataQuery.Contract(msisdn = msisdn!!)
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: GetMsisdnDataQuery.Contract
    ) {
      writer.name("msisdn")
      StringAdapter.toJson(writer, customScalarAdapters, value.msisdn)
    }
  }
}
