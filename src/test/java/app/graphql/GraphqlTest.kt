/*
 * Runs the widget query through the project's interceptor chain against a local backend loaded
 * from an accounts file. The chain holds a recording interceptor and then the network step, over
 * an HTTP transport that carries a bearer token fetched with a password grant. The test checks the
 * interceptor order, the parsed numbers, the two JSON writers, and the errors raised past the
 * chain's end and when closing an HTTP transport.
 */
package app.graphql

import de.jalvenex.android.stubsDir
import api.toJson
import api.toJsonWithData
import app.graphql.chain.NetworkInterceptor
import app.graphql.chain.RealInterceptorChain
import app.websocket.closeConnection
import app.widget.WidgetQuery
import com.apollographql.apollo3.api.ApolloRequest
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.interceptor.ApolloInterceptor
import com.apollographql.apollo3.interceptor.ApolloInterceptorChain
import com.apollographql.apollo3.api.http.HttpHeader
import com.apollographql.apollo3.network.http.HttpNetworkTransport
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.CarrierBackend

/** The project's GraphQL pieces over Apollo against the carrier's GraphQL stand-in. */
@RunWith(RobolectricTestRunner::class)
class GraphqlTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own started backend,
     * which stop() closes afterwards.
     */
    private val backend = CarrierBackend(File(stubsDir, "data/accounts.json")).also { it.start() }

    @After
    fun stop() = backend.close()

    /**
     * Posts a password grant to the backend's token endpoint and returns the access_token field of
     * the JSON reply.
     */
    private fun token(): String {
        val body = """{"grant_type":"password","username":"4915198765432","password":"winter2026"}"""
        val response = OkHttpClient().newCall(Request.Builder().url(backend.apiUrl + "oauth/token")
            .post(body.toRequestBody("application/json".toMediaType())).build()).execute()
        return JSONObject(response.body!!.string()).getString("access_token")
    }

    /** A request as ApolloClient prepares it: the operation with the scalar adapters in its context. */
    private fun request() = ApolloRequest.Builder(WidgetQuery()).addExecutionContext(CustomScalarAdapters.Empty).build()

    @Test
    fun theChainRunsEachInterceptorThenTheNetworkAndTheDataWritesBackToJson(): Unit = runBlocking {
        val transport = HttpNetworkTransport.Builder().serverUrl(backend.apiUrl + "graphql")
            .httpHeaders(listOf(HttpHeader("Authorization", "Bearer " + token()))).build()
        val seen = mutableListOf<String>()
        val recording = object : ApolloInterceptor {
            override fun <D : Operation.Data> intercept(request: ApolloRequest<D>, chain: ApolloInterceptorChain): Flow<ApolloResponse<D>> {
                seen += request.operation.name()
                return chain.proceed(request)
            }
        }
        // Starting at index 0, the recording interceptor proceeds to index 1, the network step,
        // which answers without proceeding further. The same transport fills both transport
        // arguments.
        val interceptors = listOf(recording, NetworkInterceptor(transport, transport, Dispatchers.IO))
        // single() fails unless the flow emits exactly one response.
        val response = RealInterceptorChain(interceptors, 0).proceed(request()).single()

        assertEquals(listOf("Widget"), seen)
        val widget = response.dataAssertNoErrors.consumptions!!.consumptionsForAppWidget!!
        assertEquals(listOf(4.6, 5.0), listOf(widget.accumulated.consumed, widget.accumulated.max))
        val json = JSONObject(response.dataAssertNoErrors.toJsonWithData())
        // toJsonWithData wraps the same object that toJson writes under a data key.
        assertEquals(JSONObject(response.dataAssertNoErrors.toJson()).toString(), json.getJSONObject("data").toString())
        assertTrue(json.toString().contains("\"consumed\":4.6"))

        // Past the network step nothing is left to proceed to; an HTTP transport has no connection to close.
        assertThrows(IllegalStateException::class.java) { RealInterceptorChain(interceptors, 2).proceed(request()) }
        assertThrows(NotImplementedError::class.java) { transport.closeConnection(IllegalStateException("done")) }
    }
}
