package app.widget

import datetime.DateTime
import adapters.ResponseAdapters
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.json.JsonWriter
import selections.ConsumptionSelections
import types.QueryType

class GetConsumptionQuery : Query<GetConsumptionQuery.Data> {
  /**
   * A consumption on a single unit
   */
  data class ConsumptionsForUnit(
    /**
     * Consumption formatted for display
     */
    val formattedUnitMobile: String,
    /**
     * Consumption description
     */
    val description: String,
    /**
     * Max consumption value
     */
    val max: Double,
    /**
     * Consumed value
     */
    val consumed: Double,
    /**
     * Remaining value
     */
    val left: Double,
    /**
     * Consumption unit
     */
    val unit: String,
    /**
     * Expiration date
     */
    val expirationDate: DateTime,
    /**
     * Full info about consumptions separated by components
     */
    val fullInfo: FullInfo
  )

  /**
   * Data of the GetConsumption query
   */
  data class Data(
    /**
     * Active consumptions
     */
    val consumptions: Consumptions
  ) : Query.Data

  /**
   * Total of the full info
   */
  data class Total(
    /**
     * Amount value
     */
    val amount: String,
    /**
     * Text value
     */
    val text: String
  )

  /**
   * Consumptions of the GetConsumption query
   */
  data class Consumptions(
    /**
     * List of consumptions per unit
     */
    val consumptionsForUnit: List<ConsumptionsForUnit>
  )

  /**
   * A component of the full info
   */
  data class Component(
    /**
     * Amount value
     */
    val amount: String,
    /**
     * Text value
     */
    val text: String
  )

  /**
   * Full info about consumptions separated by components
   */
  data class FullInfo(
    /**
     * Total of the consumption
     */
    val total: Total,
    /**
     * List of full info components
     */
    val components: List<Component>
  )

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // The query has no variables.
  }

  /**
   * Response parsing goes through the consumptions adapter, so its fields must match the nested
   * data classes above.
   */
  override fun adapter(): Adapter<Data> = ResponseAdapters.ConsumptionsAdapter.obj()

  /**
   * The root request is named "data" on the query type; its selections must cover the same fields
   * the document requests.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
    "data",
    QueryType.type
  ).selections(ConsumptionSelections.root)
      .build()

  /**
   * These delegate to the companion, so the same values are also reachable without an instance.
   */
  override fun document(): String = GetConsumptionQuery.document
  override fun name(): String = GetConsumptionQuery.operationName
  override fun id(): String = GetConsumptionQuery.operationId
  /**
   * The query holds no fields or variables, so any two instances are equal by class alone.
   */
  override fun equals(other: Any?): Boolean {
    return other != null && other::class == GetConsumptionQuery::class
  }

  /**
   * Consistent with equals: every instance gives the same class-based hash.
   */
  override fun hashCode(): Int = this::class.hashCode()

  /**
   * The nesting in document mirrors the data classes: consumptions, then consumptionsForUnit, then
   * fullInfo with total and components.
   */
  companion object {
    /**
     * The GraphQL document of this operation.
     */
    val document: String
      get() = "query GetConsumption { consumptions { consumptionsForUnit { formattedUnitMobile description max consumed left unit expirationDate fullInfo { total { amount text } components { amount text } } } } }"

    /**
     * The name of this operation.
     */
    const val operationName: String = "GetConsumption"

    /**
     * The id of this operation.
     */
    const val operationId:
        String =
      "336b17ac802ff81547f52523e2db08fe6820f62bc6f948cc4f6dd6a6ec84ed85"
  }
}
