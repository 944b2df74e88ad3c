package app.http

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

object ChainInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // This cast throws unless the chain is OkHttp's RealInterceptorChain. It opens the
        // exchange before proceeding.
        val realChain = chain as RealInterceptorChain
        val exchange = realChain.call.initExchange(realChain)
        return realChain.copy(exchange = exchange).proceed(realChain.request)
    }
}
