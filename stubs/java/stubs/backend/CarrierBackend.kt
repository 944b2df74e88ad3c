/*
 * Answers from an in-memory account list and in-memory token maps, and issued tokens never expire:
 * the token answer gives expires_in 3600, which OAuth 2 defines as the access token's lifetime in
 * seconds, but nothing checks it, so an access token keeps working until the server is closed.
 */
package stubs.backend

import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Stand-in for the carrier's API, which can't be had here, on a loopback port: the maintenance
 * window (its state a run can change), the token endpoint (password and refresh grants against the
 * accounts in stubs/data/accounts.json) and the GraphQL operations Widget and GetMsisdnData for the
 * user a bearer token belongs to. The API URL is [url] + "api/".
 */
class CarrierBackend(accountsFile: File, port: Int = 0) : LoopbackServer(port) {

    @Volatile var maintenanceActive = false
    @Volatile var maintenanceNotBefore = "2026-12-15T00:00:00+01:00"
    @Volatile var maintenanceNotAfter = "2026-12-15T06:00:00+01:00"

    private val accounts: List<JsonObject> = Json.parseToJsonElement(accountsFile.readText()).jsonArray.map { it.jsonObject }
    private val accessTokens = ConcurrentHashMap<String, String>()
    private val refreshTokens = ConcurrentHashMap<String, String>()

    val apiUrl: String get() = url + "api/"

    override fun handle(exchange: HttpExchange, body: String): Pair<Int, String> =
        when (exchange.requestMethod + " " + exchange.requestURI.path) {
            "GET /api/maintenance" -> 200 to buildJsonObject {
                put("active", maintenanceActive)
                put("notBefore", maintenanceNotBefore)
                put("notAfter", maintenanceNotAfter)
            }.toString()
            "POST /api/oauth/token" -> token(Json.parseToJsonElement(body).jsonObject)
            "POST /api/graphql" -> graphql(exchange, Json.parseToJsonElement(body).jsonObject)
            else -> 404 to """{"error":"not_found"}"""
        }

    private fun JsonObject.string(key: String) = this[key]?.jsonPrimitive?.content

    private fun token(request: JsonObject): Pair<Int, String> {
        val msisdn = when (request.string("grant_type")) {
            "password" -> accounts.firstOrNull {
                it.string("msisdn") == request.string("username") && it.string("password") == request.string("password")
            }?.string("msisdn")
            "refresh_token" -> refreshTokens.remove(request.string("refresh_token") ?: "")
            else -> null
        } ?: return 401 to """{"error":"invalid_grant"}"""
        val accessToken = jwt(msisdn)
        val refreshToken = UUID.randomUUID().toString()
        accessTokens[accessToken] = msisdn
        refreshTokens[refreshToken] = msisdn
        return 200 to buildJsonObject {
            put("access_token", accessToken)
            put("expires_in", 3600)
            put("token_type", "bearer")
            put("refresh_token", refreshToken)
        }.toString()
    }

    /**
     * An unsigned JWT whose subject is the subscriber number: the MSISDN without the country code 49,
     * as the carrier's contract data holds it (the app puts 49 in front when it logs in again).
     */
    private fun jwt(msisdn: String): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val header = encoder.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray())
        val payload = encoder.encodeToString("""{"sub":"${msisdn.removePrefix("49")}","jti":"${UUID.randomUUID()}"}""".toByteArray())
        return "$header.$payload."
    }

    private fun graphql(exchange: HttpExchange, request: JsonObject): Pair<Int, String> {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        if (token.isNullOrEmpty()) return 401 to """{"errors":[{"message":"missing token"}]}"""
        val msisdn = accessTokens[token] ?: return 403 to """{"errors":[{"message":"unknown token"}]}"""
        val account = accounts.first { it.string("msisdn") == msisdn }
        val data: JsonElement = when (request.string("operationName")) {
            "Widget" -> {
                val consumption = account["consumption"]!!.jsonObject
                val unit = consumption.string("unit")
                buildJsonObject {
                    put("consumptions", buildJsonObject {
                        put("consumptionsForAppWidget", buildJsonObject {
                            put("accumulated", buildJsonObject {
                                put("consumed", consumption["consumed"]!!)
                                put("left", consumption["left"]!!)
                                put("max", consumption["max"]!!)
                            })
                            consumption["lowData"]?.let { put("lowData", it) }
                            put("percentageBar", consumption["percentageBar"]!!)
                            put("expirationDate", consumption["expirationDate"]!!)
                            put("unit", buildJsonObject { put("left", unit); put("max", unit) })
                        })
                    })
                }
            }
            "GetMsisdnData" -> buildJsonObject {
                put("currentCustomer", buildJsonObject { put("contract", buildJsonObject { put("msisdn", msisdn.removePrefix("49")) }) })
            }
            else -> return 400 to """{"errors":[{"message":"unknown operation"}]}"""
        }
        return 200 to buildJsonObject { put("data", data) }.toString()
    }
}
