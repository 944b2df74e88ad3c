package stubs.backend

import com.sun.net.httpserver.HttpExchange
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Stand-in for the push service's backend, which can't be had here. It keeps consumers with their
 * tokens, tags, opt-out, permission and reports, and the paired test devices, in memory, and
 * answers the SDK's resources (cloud.ralsavia.core.resources). It takes the licence key only as
 * the environment id the SDK sends, and judges no key.
 */
class PushBackend(port: Int = 0) : LoopbackServer(port) {

    class Consumer(val id: String, var token: String?, val environmentId: String) {
        val tags = ConcurrentHashMap<String, String>()
        var optOut = false
        var permission: Boolean? = null
        val reports = mutableListOf<Pair<String, String>>()
        /** Set by a run: answers then carry X-Token-State BROKEN_TOKEN until the SDK sends a token. */
        var tokenBroken = false
    }

    val consumers = ConcurrentHashMap<String, Consumer>()
    val pairedDevices = mutableListOf<JsonObject>()

    /** Tag keys whose values must arrive hashed (32 hex digits), as the environment tells the SDK. */
    var sensitiveKeys = setOf("msisdn")

    override fun handle(exchange: HttpExchange, body: String): Pair<Int, String> {
        val route = exchange.requestMethod + " " + exchange.requestURI.path
        if (route == "PUT /v2/consumer") return register(exchange, body)
        if (route == "GET /v2/consumer/environment") return 200 to environment().toString()
        val consumer = consumers[exchange.requestHeaders.getFirst("X-Consumer-Id")]
            ?: return error(404, 4040, "Not Found", "consumer not found")
        if (consumer.tokenBroken) exchange.responseHeaders.add("X-Token-State", "BROKEN_TOKEN")
        return when (route) {
            "GET /v2/consumer" -> 200 to buildJsonObject {
                put("t", JsonArray(consumer.tags.map { (k, v) -> buildJsonObject { put("k", k); put("v", v) } }))
                put("o", consumer.optOut)
                consumer.permission?.let { put("p", it) }
            }.toString()
            "DELETE /v2/consumer" -> { consumers.remove(consumer.id); 200 to "" }
            "PATCH /v2/consumer/token" -> {
                consumer.token = json(body).jsonObject["t"]?.jsonPrimitive?.content
                consumer.tokenBroken = false
                200 to ""
            }
            "POST /v2/consumer/tag" -> postTags(consumer, body)
            "DELETE /consumer/untag" -> { json(body).jsonArray.forEach { consumer.tags.remove(it.jsonPrimitive.content) }; 200 to "" }
            "PATCH /consumer/opt-out" -> { consumer.optOut = true; 200 to "" }
            "PATCH /consumer/opt-in" -> { consumer.optOut = false; 200 to "" }
            "PATCH /v2/consumer/permission/grant" -> { consumer.permission = true; 200 to "" }
            "PATCH /v2/consumer/permission/deny" -> { consumer.permission = false; 200 to "" }
            "POST /v2/consumer/reports" -> {
                json(body).jsonArray.forEach {
                    consumer.reports += it.jsonObject.string("t").orEmpty() to it.jsonObject.string("i").orEmpty()
                }
                200 to ""
            }
            "POST /test-device/pair" -> {
                val device = json(body).jsonObject
                if (listOf("environment", "signature", "identifier").any { device.string(it).isNullOrEmpty() }) {
                    error(400, 4000, "Bad Request", "environment, signature and identifier are required")
                } else {
                    synchronized(pairedDevices) { pairedDevices += JsonObject(device + ("consumer" to JsonPrimitive(consumer.id))) }
                    200 to ""
                }
            }
            else -> error(404, 4041, "Not Found", "no resource $route")
        }
    }

    private fun register(exchange: HttpExchange, body: String): Pair<Int, String> {
        val consumer = Consumer(UUID.randomUUID().toString(), json(body).jsonObject.string("p"), exchange.query("client").orEmpty())
        consumers[consumer.id] = consumer
        return 200 to buildJsonObject { put("consumer_id", consumer.id) }.toString()
    }

    private fun environment() = buildJsonObject {
        put("tc", JsonArray(sensitiveKeys.map { buildJsonObject { put("k", it); put("s", true) } }))
    }

    /** A sensitive tag with a plain value is refused with the tag error body: each such key with result 0. */
    private fun postTags(consumer: Consumer, body: String): Pair<Int, String> {
        val tags = json(body).jsonArray.map { it.jsonObject }
        val plain = tags.filter { it.string("k") in sensitiveKeys && !(it.string("v") ?: "").matches(HASHED) }
        tags.filter { it !in plain }.forEach { tag -> tag.string("k")?.let { consumer.tags[it] = tag.string("v").orEmpty() } }
        if (plain.isEmpty()) return 200 to ""
        val data = buildJsonArray { plain.forEach { add(buildJsonObject { put("k", it.string("k")); put("r", 0) }) } }
        return error(400, 4010, "Bad Request", "sensitive tag not hashed", data.toString())
    }

    private fun error(status: Int, code: Int, description: String, message: String, data: String? = null) =
        status to buildJsonObject {
            data?.let { put("d", it) }
            put("e", JsonArray(listOf(JsonPrimitive(message))))
            put("c", code)
            put("h", description)
        }.toString()

    private fun json(body: String) = Json.parseToJsonElement(body)

    private fun JsonObject.string(key: String) = (this[key] as? JsonPrimitive)?.content

    companion object {
        private val HASHED = Regex("[0-9a-f]{32}")
    }
}
