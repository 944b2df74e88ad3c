package app.graphql.chain

import api.Operation
import kotlinx.coroutines.flow.Flow
import api.f_2
import api.g_2

internal class RealInterceptorChain(
  private val interceptors: List<Interceptor>,
  private val index: Int,
) : InterceptorChain {
  override fun <D : Operation.Data> proceed(request: f_2<D>): Flow<g_2<D>> {
    // Proceeding past the final interceptor throws, so the last interceptor must not call proceed.
    check(index < interceptors.size)
    return interceptors[index].intercept(request, RealInterceptorChain(interceptors, index + 1))
  }
}
