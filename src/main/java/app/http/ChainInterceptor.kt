package app.http

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.connection.ConnectInterceptor

object ChainInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // OkHttp's own connect step: it throws unless the chain is OkHttp's RealInterceptorChain,
        // and opens the exchange before proceeding.
        return ConnectInterceptor.intercept(chain)
    }
}
