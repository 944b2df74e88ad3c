package app.widget

import adapters.CustomerQueryAdapters
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.json.JsonWriter
import selections.MsisdnSelections
import types.QueryType

class GetMsisdnDataQuery : Query<GetMsisdnDataQuery.Data> {
  /**
   * The current customer
   */
  data class CurrentCustomer(
    /**
     * Represents data about certain contract
     */
    val contract: Contract?
  )

  /**
   * A contract of the customer
   */
  data class Contract(
    /**
     * Contract MSISDN
     */
    val msisdn: String
  )

  /**
   * Data of the GetMsisdnData query
   */
  data class Data(
    /**
     * Data about the current customer
     */
    val currentCustomer: CurrentCustomer
  ) : Query.Data

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // The query has no variables.
  }

  /**
   * contract is nullable, so msisdn is only present when the customer has a contract.
   */
  override fun adapter(): Adapter<Data> = CustomerQueryAdapters.CurrentCustomerAdapter.obj()

  /**
   * Selections must match the fields in document: currentCustomer, contract, msisdn.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
    "data",
    QueryType.type
  ).selections(MsisdnSelections.root).build()

  override fun document(): String = GetMsisdnDataQuery.document
  override fun name(): String = GetMsisdnDataQuery.operationName
  override fun id(): String = GetMsisdnDataQuery.operationId
  /**
   * Stateless query with no variables, so all instances compare equal by class.
   */
  override fun equals(other: Any?): Boolean {
    return other != null && other::class == GetMsisdnDataQuery::class
  }

  /**
   * Consistent with equals: every instance hashes the same.
   */
  override fun hashCode(): Int = this::class.hashCode()

  companion object {
    /**
     * The GraphQL document of this operation.
     */
    val document: String
      get() = "query GetMsisdnData { currentCustomer { contract { msisdn } } }"

    /**
     * The name of this operation.
     */
    const val operationName: String = "GetMsisdnData"

    /**
     * The id of this operation.
     */
    const val operationId:
        String =
      "8de0b167a5b647fbf4bd1d51a1f3af7fc567a9b8fff5c31e036b2f89c4adeb96"
  }
}
