package app.graphql.chain

import api.Mutation
import api.Operation
import api.Query
import api.Subscription
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import api.f_2
import api.g_2
import transport.NetworkTransport

internal class NetworkInterceptor(
  private val networkTransport: NetworkTransport,
  private val subscriptionNetworkTransport: NetworkTransport,
  private val dispatcher: CoroutineDispatcher,
) : Interceptor {
  override fun <D : Operation.Data> intercept(
    request: f_2<D>,
    chain: InterceptorChain,
  ): Flow<g_2<D>> {
    // This is the terminal step: chain is never called, so later interceptors never run.
    // Subscriptions use their own transport, other operation types throw, and execution runs on
    // dispatcher.
    return when (val operation = request.e()) {
      is Query -> networkTransport.execute(request)
      is Mutation -> networkTransport.execute(request)
      is Subscription -> subscriptionNetworkTransport.execute(request)
      else -> error("")
    }.flowOn(dispatcher)
  }
}
