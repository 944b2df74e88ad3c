/*
 * Sends each Apollo request to a network transport chosen by its operation kind: queries and
 * mutations use networkTransport, and subscriptions use subscriptionNetworkTransport. The chain
 * argument is never called, so this interceptor ends the chain.
 */
package app.graphql.chain

import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.Subscription
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import com.apollographql.apollo3.api.ApolloRequest
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.interceptor.ApolloInterceptor
import com.apollographql.apollo3.interceptor.ApolloInterceptorChain
import com.apollographql.apollo3.network.NetworkTransport

internal class NetworkInterceptor(
  private val networkTransport: NetworkTransport,
  private val subscriptionNetworkTransport: NetworkTransport,
  private val dispatcher: CoroutineDispatcher,
) : ApolloInterceptor {
  override fun <D : Operation.Data> intercept(
    request: ApolloRequest<D>,
    chain: ApolloInterceptorChain,
  ): Flow<ApolloResponse<D>> {
    return when (val operation = request.operation) {
      is Query -> networkTransport.execute(request)
      is Mutation -> networkTransport.execute(request)
      is Subscription -> subscriptionNetworkTransport.execute(request)
      else -> error("")
    }.flowOn(dispatcher)
  }
}
