/*
 * Holds one ObjectType named Query, built once in the companion and shared by all callers.
 */
package types

import com.apollographql.apollo3.api.ObjectType

/** The schema's root query type. */
class QueryType {
    companion object {
        val type: ObjectType = ObjectType.Builder(name = "Query").build()
    }
}
