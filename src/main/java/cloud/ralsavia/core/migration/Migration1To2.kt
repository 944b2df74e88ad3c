/*
 * Converts locally stored data from the version 1 layout to version 2 for five keys: pending tags,
 * tags, opt-out, permission and reports. Each step reads its key as a string, decodes and checks
 * it, then writes model objects encoded with jsonIgnoreUnknown. migrate runs the steps in a fixed
 * order and stops at the first exception, then calls repairAfterFailedMigration, which rebuilds
 * tags, opt-out and permission from the consumer configuration fetched from the API. A missing key
 * makes a step return without writing, while a value that is present but malformed throws
 * InvalidMigrationStructureException.
 */
package cloud.ralsavia.core.migration

import cloud.ralsavia.core.SDKConnector
import cloud.ralsavia.core.data.http.Result
import cloud.ralsavia.core.data.model.ConsumerConfiguration
import cloud.ralsavia.core.data.model.CoreTag
import cloud.ralsavia.core.data.model.OptOut
import cloud.ralsavia.core.data.model.Report
import cloud.ralsavia.core.data.model.ReportType
import cloud.ralsavia.core.data.model.enums.OptOutState
import cloud.ralsavia.core.data.model.enums.PushPermission
import cloud.ralsavia.core.exceptions.ConnectionException
import cloud.ralsavia.core.exceptions.ExceptionHandler
import cloud.ralsavia.core.exceptions.HttpException
import cloud.ralsavia.core.exceptions.InvalidMigrationStructureException
import cloud.ralsavia.core.extension.jsonIgnoreUnknown
import io.ktor.client.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class Migration1To2(
    sdkConnector: SDKConnector,
    client: HttpClient? = null
) : BaseMigration(sdkConnector, client) {

    companion object {
        const val CURRENT_MIGRATION_TAG_KEY = "push_tags_key"
        const val CURRENT_MIGRATION_PENDING_TAG_KEY = "waiting_tags"
        const val CURRENT_MIGRATION_OPT_OUT_KEY = "opt_out"
        const val CURRENT_MIGRATION_PERMISSION_KEY = "permission_key"
        const val CURRENT_MIGRATION_REPORT_KEY = "reports_key"

        /**
         * Each NEW key holds the same string as its CURRENT counterpart, so every step overwrites
         * the value it just read.
         */
        const val NEW_MIGRATION_TAG_KEY = "push_tags_key"
        const val NEW_MIGRATION_PENDING_TAG_KEY = "waiting_tags"
        const val NEW_MIGRATION_OPT_OUT_KEY = "opt_out"
        const val NEW_MIGRATION_PERMISSION_KEY = "permission_key"
        const val NEW_MIGRATION_REPORT_KEY = "reports_key"
    }

    /**
     * Runs on the IO dispatcher and returns a failure when no consumer id is stored. An
     * HttpException is passed on unchanged, while any other exception becomes a
     * ConnectionException that keeps only the message.
     */
    private suspend fun fetchConsumerConfiguration(): Result<ConsumerConfiguration> = withContext(Dispatchers.IO) {
        val consumerId = localRepository.getConsumerId()
            ?: return@withContext Result.failure(RuntimeException("consumer id not found"))

        try {
            val response = apiRepository.consumerConfiguration(consumerId)
            Result.success(response)

        } catch (e: HttpException) {
            Result.failure<ConsumerConfiguration>(e)
        } catch (e: Exception) {
            Result.failure<ConsumerConfiguration>(ConnectionException(e.message))
        }
    }

    private fun removeConsumerConfig() {
        localRepository.removeConsumerConfig()
    }

    /**
     * removeConsumerConfig runs only when all five steps finish without throwing. The repair call
     * sits outside the try, so any exception it throws leaves migrate before the done log line.
     */
    override suspend fun migrate() {
        logging.i("migrate version 1 to 2 starting")

        try {
            migrateTags(CURRENT_MIGRATION_PENDING_TAG_KEY)
            migrateTags(CURRENT_MIGRATION_TAG_KEY)
            migrateOptOut(CURRENT_MIGRATION_OPT_OUT_KEY)
            migratePermission(CURRENT_MIGRATION_PERMISSION_KEY)
            migrateReports(CURRENT_MIGRATION_REPORT_KEY)
            removeConsumerConfig()
        } catch (_: Exception) {
            repairAfterFailedMigration()
        }

        logging.i("migrate version 1 to 2 done")
    }

    /**
     * Expects an object such as {"enabled":true,"state":...}, where the state must equal an
     * OptOutState name exactly. A decode failure is reported and becomes null, which then makes
     * both fields null and leads to the throw below.
     */
    internal fun migrateOptOut(targetLocation: String) {
        val oldData = localRepository.getString(targetLocation)

        if (oldData === null) {
            return
        }

        val decodedOldData = oldData.let {
            try {
                jsonIgnoreUnknown.decodeFromString<JsonObject>(oldData)
            } catch (e: Exception) {
                ExceptionHandler.handleException(e)
                e.printStackTrace()
                null
            }
        }

        // toBooleanStrictOrNull accepts only "true" or "false", so "TRUE" or "1" gives null and
        // the step throws. jsonPrimitive throws if the field is an object or array, and migrate
        // catches that too.
        val enabled = decodedOldData?.get("enabled")?.jsonPrimitive?.content?.toBooleanStrictOrNull()
        val state = decodedOldData?.get("state")?.jsonPrimitive?.content?.let {
            OptOutState.entries.find { optOutState -> optOutState.name == it }
        }

        if (enabled === null || state === null) {
            throw InvalidMigrationStructureException("Failed to extract opt-out data")
        } else {
            localRepository.putString(NEW_MIGRATION_OPT_OUT_KEY, jsonIgnoreUnknown.encodeToString(OptOut(enabled, state)))
        }
    }

    internal fun migratePermission(targetLocation: String) {
        val oldData = localRepository.getString(targetLocation)

        if (oldData === null) {
            return
        }

        // One pair of quotes is stripped only when the value both starts and ends with one, so
        // "\"GRANTED\"" and "GRANTED" both match. Matching is case-sensitive, and any other text
        // throws.
        val decodedOldData = oldData.removeSurrounding("\"")

        if (decodedOldData == "GRANTED") {
            localRepository.putString(NEW_MIGRATION_PERMISSION_KEY, jsonIgnoreUnknown.encodeToString(PushPermission(true)))
        } else if (decodedOldData == "DENIED") {
            localRepository.putString(NEW_MIGRATION_PERMISSION_KEY, jsonIgnoreUnknown.encodeToString(PushPermission(false)))
        } else {
            throw InvalidMigrationStructureException("Failed to extract permission data")
        }
    }

    internal fun migrateReports(targetLocation: String) {
        val oldData = localRepository.getString(targetLocation)

        if (oldData === null) {
            return
        }

        val reports = mutableSetOf<Report>()

        // If decoding fails, this becomes null and the elvis below throws, but the finally block
        // still writes the empty set, which encodes as [].
        val decodedOldData = oldData.let {
            try {
                jsonIgnoreUnknown.decodeFromString<JsonArray>(oldData)
            } catch (e: Exception) {
                ExceptionHandler.handleException(e)
                e.printStackTrace()
                null
            }
        }

        // Reports parsed so far are stored even when extraction fails
        try {
            decodedOldData?.let {
                decodedOldData.forEach { report ->
                    val item = report.jsonObject

                    val reportType = item["type"]?.jsonPrimitive?.content
                    val reportBatchId = item["batchId"]?.jsonPrimitive?.content

                    // An entry whose type is missing or blank is skipped silently. A non-blank
                    // type that matches no ReportType name throws, and batchId may be null.
                    if (!reportType.isNullOrBlank()) {
                        val type = ReportType.entries.find { reportItem ->
                            reportItem.name == reportType
                        } ?: throw InvalidMigrationStructureException("Failed to extract Reports data")

                        reports.add(Report(type, reportBatchId))
                    }
                }
            } ?: throw InvalidMigrationStructureException("Failed to extract Reports data")
        } finally {
            localRepository.putString(NEW_MIGRATION_REPORT_KEY, jsonIgnoreUnknown.encodeToString(reports))
        }
    }

    /**
     * Unlike reports, an entry with a missing or blank key or value throws, and nothing is
     * written, because the write comes after the loop. ttl is optional and kept as text or null.
     */
    internal fun migrateTags(targetLocation: String) {
        val oldData = localRepository.getString(targetLocation)

        if (oldData === null) {
            return
        }

        val tags = mutableSetOf<CoreTag>()

        val decodedOldData = oldData.let {
            try {
                jsonIgnoreUnknown.decodeFromString<JsonArray>(oldData)
            } catch (e: Exception) {
                ExceptionHandler.handleException(e)
                e.printStackTrace()
                null
            }
        }

        decodedOldData?.let {
            decodedOldData.forEach { tag ->
                val item = tag.jsonObject

                val key = item["key"]?.jsonPrimitive?.content
                val value = item["value"]?.jsonPrimitive?.content
                val ttl = item["ttl"]?.jsonPrimitive?.content

                if (!key.isNullOrBlank() && !value.isNullOrBlank()) {
                    tags.add(CoreTag(key, value, ttl))
                } else {
                    throw InvalidMigrationStructureException("Failed to extract tag data")
                }
            }
        } ?: throw InvalidMigrationStructureException("Failed to extract tags data")

        // Only these two source keys lead to a write. Any other location is decoded and checked
        // but leaves storage unchanged.
        if (targetLocation == CURRENT_MIGRATION_TAG_KEY) {
            localRepository.putString(NEW_MIGRATION_TAG_KEY, jsonIgnoreUnknown.encodeToString(tags))
        } else if (targetLocation == CURRENT_MIGRATION_PENDING_TAG_KEY) {
            localRepository.putString(NEW_MIGRATION_PENDING_TAG_KEY, jsonIgnoreUnknown.encodeToString(tags))
        }
    }

    /**
     * Restores only tags, opt-out and permission. Pending tags and reports are left as the failed
     * steps left them. If the fetch fails, orNull yields null and nothing is written.
     */
    internal suspend fun repairAfterFailedMigration() {
        // Each orNull below reads this same result, so the API is called once however many fields
        // get written.
        val consumerData = fetchConsumerConfiguration()

        consumerData.orNull?.coreTags?.let { coreTags ->
            localRepository.putString(NEW_MIGRATION_TAG_KEY, jsonIgnoreUnknown.encodeToString(coreTags))
        }

        // The opt-out JSON is built by hand with keys e and s and a fixed state of SENT, and the
        // value is inserted unquoted. For example, optOut true gives {"e":true,"s":"SENT"}.
        consumerData.orNull?.optOut?.let { optOut ->
            localRepository.putString(NEW_MIGRATION_OPT_OUT_KEY, "{\"e\":$optOut,\"s\":\"SENT\"}")
        }

        // The value is inserted unquoted, so a permission of false is stored as {"granted":false}.
        consumerData.orNull?.permission?.let { permission ->
            localRepository.putString(NEW_MIGRATION_PERMISSION_KEY, "{\"granted\":$permission}")
        }
    }
}
