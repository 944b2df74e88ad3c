/*
 * Runs a list of interceptors in order: proceed hands the request to the interceptor at index,
 * together with a new chain that points at the next index.
 */
package app.graphql.chain

import com.apollographql.apollo3.api.Operation
import kotlinx.coroutines.flow.Flow
import com.apollographql.apollo3.api.ApolloRequest
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.interceptor.ApolloInterceptor
import com.apollographql.apollo3.interceptor.ApolloInterceptorChain

internal class RealInterceptorChain(
  private val interceptors: List<ApolloInterceptor>,
  private val index: Int,
) : ApolloInterceptorChain {
  override fun <D : Operation.Data> proceed(request: ApolloRequest<D>): Flow<ApolloResponse<D>> {
    // Proceeding past the end throws. For example, with 3 interceptors a chain at index 3 fails.
    check(index < interceptors.size)
    return interceptors[index].intercept(request, RealInterceptorChain(interceptors, index + 1))
  }
}
