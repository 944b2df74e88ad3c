/*
 * Keeps a local queue of tag additions and deletions and pushes it to a remote API when
 * synchronize runs. add drops tags with empty values, hashes values the environment config marks
 * as sensitive, and merges the result into the pending send set by key, while remove queues keys
 * for deletion. synchronize sends deletions first and then pending tags; on success the stored tag
 * set is updated and the matching queue cleared. When a save fails with per-tag validation data,
 * accepted tags move into the stored set, failed ones stay queued and are hashed or dropped
 * according to their result code. All state is read from and written to LocalRepository.
 */
package cloud.ralsavia.core.storage

import cloud.ralsavia.core.EZLog
import cloud.ralsavia.core.SDKConnector
import cloud.ralsavia.core.data.LocalRepository
import cloud.ralsavia.core.data.http.ApiRepository
import cloud.ralsavia.core.data.http.Response
import cloud.ralsavia.core.data.http.Result
import cloud.ralsavia.core.data.http.TagResult
import cloud.ralsavia.core.data.http.TagValidateStatus
import cloud.ralsavia.core.data.model.CoreTag
import cloud.ralsavia.core.data.model.Environment
import cloud.ralsavia.core.data.model.hashValue
import cloud.ralsavia.core.exceptions.ConnectionException
import cloud.ralsavia.core.exceptions.ExceptionHandler
import cloud.ralsavia.core.exceptions.HttpException
import cloud.ralsavia.core.extension.jsonIgnoreUnknown
import io.ktor.client.HttpClient
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TagStorage(
    private val sdkConnector: SDKConnector
) : Storage() {
    companion object {
        private const val CONSUMER_NOT_FOUND = "consumer id not found"
    }

    private var customHttpClient: HttpClient? = null

    /**
     * The primary constructor's initializers and init block run before this body assigns the
     * client, so only lazily read members can see it.
     */
    constructor(sdkConnector: SDKConnector, customHttpClient: HttpClient? = null) : this(sdkConnector) {
        this.customHttpClient = customHttpClient
    }

    private val localRepository = LocalRepository(sdkConnector.localStorage)

    /**
     * Lazy, so the client is read on first use, after the secondary constructor has assigned
     * customHttpClient.
     */
    private val apiRepository: ApiRepository by lazy {
        ApiRepository(
            sdkConnector, customHttpClient
        )
    }

    private val logging = EZLog("TagStorage", sdkConnector.logLevel)

    init {
        logging.e("init with unsaved tags: ${localRepository.tagsToBeSent}")
    }

    val tags: Set<CoreTag>
        get() = localRepository.tags

    val tagsToBeDeleted: Set<String>
        get() = localRepository.tagsToBeDeleted

    val tagsToBeSent: Set<CoreTag>
        get() = localRepository.tagsToBeSent

    suspend fun add(tag: CoreTag) {
        add(listOf(tag))
    }

    suspend fun remove(key: String) {
        remove(listOf(key))
    }

    /**
     * The Result values are not checked, so a failed request leaves its queue untouched and it is
     * retried on the next call. The logged counts are the queued sizes, not what the server
     * accepted.
     */
    override suspend fun synchronize() {
        val undeletedTags = tagsToBeDeleted

        if (undeletedTags.isNotEmpty()) {
            deleteTags(undeletedTags)
        }

        val unsavedTags = tagsToBeSent

        if (unsavedTags.isNotEmpty()) {
            saveTags(unsavedTags)
        }

        if (sdkConnector.isDebugEnabled) {
            logging.i("TagStorage Sync: ${unsavedTags.size} tags to store, ${undeletedTags.size} tags to delete")
        }
    }

    suspend fun add(newTags: Collection<CoreTag>) {
        // Works on a copy so the caller's collection is never changed; both null and "" values are
        // removed.
        val list = newTags.toMutableList()
        list.removeAll {
            val result = it.value.isNullOrEmpty()
            if (result) {
                logging.d("Ignoring ${it.key} because value is empty")
            }
            result
        }
        // A stored environment is preferred; the network is only hit when none is stored, and a
        // successful fetch stores it for later calls.
        val configFile = localRepository.environment ?: fetchEnvironmentConfig().orNull
        val preparedTags = list.map {
            // With no config or no matching key, the tag counts as not sensitive and is queued
            // unhashed.
            val isSensitive = configFile?.tagConfigurations?.find { config ->
                config.key == it.key
            }?.isSensitive ?: false
            logging.e("tag is sensitive?: $isSensitive")
            if (isSensitive) {
                it.hashValue(sdkConnector.licenseKey)
            } else {
                it
            }
        }

        if (sdkConnector.isDebugEnabled) {
            logging.i("Add Tag(s): $preparedTags")
        }

        val set = localRepository.tagsToBeSent.toMutableSet()

        val currentTags = localRepository.tags

        for (tag in preparedTags) {
            // a known tag is only queued again when a pending entry with the same key has another value
            if (currentTags.contains(tag)) {
                if (set.none { it.key == tag.key && it.value != tag.value }) {
                    continue
                }
            }

            // Removing by key first keeps at most one pending entry per key, so the last value
            // added wins. Example: stored {color=red}, pending {color=blue}; adding color=red
            // finds the pending blue entry, so blue is replaced by red. With an empty queue, the
            // same call skips the tag.
            set.removeAll {
                it.key == tag.key
            }

            set.add(tag)
        }

        localRepository.tagsToBeSent = set
    }

    suspend fun remove(keys: List<String>) {
        // Keys are merged into a set, so queuing the same key twice has no extra effect; pending
        // sends for that key stay queued.
        val set = localRepository.tagsToBeDeleted.toMutableSet()
        set.addAll(keys)
        localRepository.tagsToBeDeleted = set
    }

    private suspend fun deleteTags(collection: Collection<String>): Result<Response> {
        // Without a consumer id the request is not made and both queues stay as they are.
        val consumerId = localRepository.consumerId ?: return Result.failure(
            RuntimeException(CONSUMER_NOT_FOUND)
        )

        try {
            val response = apiRepository.deleteTag(consumerId, collection)

            if (response.status.isSuccess()) {
                val tags = localRepository.tags

                // Stored tags are matched by key only, so every stored value of a deleted key is
                // removed.
                val removed = tags.filter { localRepository.tagsToBeDeleted.contains(it.key) }

                localRepository.tags = localRepository.tags - removed.toSet()

                localRepository.clearDeletionTags()
            } else {
                return Result.failure(ConnectionException("Request not successful"))
            }
            return Result.success(Response.EMPTY)
        } catch (e: HttpException) {
            return Result.failure(e)
        } catch (e: Exception) {
            return Result.failure(ConnectionException(e.message))
        }
    }

    private fun dropTag(key: String) {
        // Removes every pending entry with this key; it is called for tags the server reports as
        // NOT_FOUND.
        val set = localRepository.tagsToBeSent.toMutableSet()
        set.removeAll { it.key == key }
        localRepository.tagsToBeSent = set
    }

    private suspend fun fetchEnvironmentConfig(): Result<Environment> {
        return withContext(Dispatchers.IO) {
            val consumerId = localRepository.consumerId ?: return@withContext Result.failure(
                RuntimeException(CONSUMER_NOT_FOUND)
            )
            return@withContext try {
                val result = apiRepository.environment(consumerId, sdkConnector.licenseKey)
                localRepository.environment = result
                Result.success(result)
            } catch (e: HttpException) {
                Result.failure(e)
            } catch (e: Exception) {
                Result.failure(ConnectionException(e.message))
            }
        }
    }

    /**
     * Returns all of set2 plus the set1 entries whose key is absent from set2. Example: set1 {a=1,
     * b=2}, set2 {a=3} gives {b=2, a=3}.
     */
    private fun filterDoubleKeyEntries(
        set1: Set<CoreTag>,
        set2: Set<CoreTag>
    ): Set<CoreTag> {
        val rightKeys = set2.map { it.key }.toSet()
        // remove elements, which are already in the right set by key
        val remainingLeft: MutableList<CoreTag> = set1.filter { leftTag ->
            val isDouble = rightKeys.contains(leftTag.key)
            if (isDouble) {
                logging.d("Tag $leftTag updated as it was already in the Tag list")
            }
            return@filter !isDouble
        }.toMutableList()

        remainingLeft.addAll(set2)

        return remainingLeft.toSet()
    }

    private fun handleErrorTagResult(collection: Collection<TagValidateStatus>) {
        collection.forEach { tagValidateStatus ->
            val error = TagResult.fromCode(tagValidateStatus.result)
            // MUST_BE_SENSITIVE hashes the pending value in place and NOT_FOUND drops the pending
            // entry; any other code leaves the tag queued unchanged.
            when (error) {
                TagResult.MUST_BE_SENSITIVE -> repairTag(tagValidateStatus.key)
                TagResult.NOT_FOUND -> dropTag(tagValidateStatus.key)
                else -> {}
            }
        }
    }

    /**
     * Swaps the first tag with the given key for its hashed copy; does nothing when no tag has
     * that key.
     */
    private fun MutableCollection<CoreTag>.hashTagValue(key: String) {
        val tag = firstOrNull { coreTag ->
            coreTag.key == key
        }
        if (tag != null) {
            val hashedTag = tag.hashValue(sdkConnector.licenseKey)
            this.remove(tag)
            this.add(hashedTag)
        }
    }

    private fun repairTag(key: String) {
        val set = localRepository.tagsToBeSent.toMutableSet()
        set.hashTagValue(key)
        localRepository.tagsToBeSent = set
    }

    private suspend fun saveTags(collection: Collection<CoreTag>): Result<Response> {
        val consumerId = localRepository.consumerId ?: return Result.failure(
            RuntimeException(CONSUMER_NOT_FOUND)
        )

        try {
            val response = apiRepository.postTag(consumerId, collection)

            return if (response.status.isSuccess()) {
                val tags = localRepository.tags
                val tagsToBeSent = localRepository.tagsToBeSent
                // The merge uses the current pending queue, not the collection argument, and
                // stored entries sharing a key with a pending tag are replaced.
                localRepository.tags = filterDoubleKeyEntries(tags, tagsToBeSent)

                localRepository.clearSendingTags()
                Result.success(Response.EMPTY)
            } else {
                Result.failure(ConnectionException("Request not successful"))
            }
        } catch (e: HttpException) {
            // For code 4010 the environment is fetched again so later add calls can hash with
            // fresh sensitivity flags; the fetch result is ignored.
            when (e.error.code) {
                4010 -> fetchEnvironmentConfig()
                else -> {}
            }
            e.error.data?.let { errorData ->
                val validateStatus: List<TagValidateStatus>? = try {
                    // The error payload is read as a list of per-tag statuses; if parsing fails,
                    // the exception is reported and the queue is left as it was.
                    jsonIgnoreUnknown.decodeFromString<List<TagValidateStatus>>(errorData)
                } catch (e: Exception) {
                    ExceptionHandler.handleException(e)
                    e.printStackTrace()
                    null
                }

                validateStatus?.let {
                    // A pending tag fails when any status has its key. Example: pending {a, b} and
                    // statuses [a] keep a queued and add b to the stored tags.
                    val (failedTags, acceptedTags) = localRepository.tagsToBeSent.partition { coreTag ->
                        validateStatus.any { validated ->
                            coreTag.key == validated.key
                        }
                    }

                    localRepository.tagsToBeSent = failedTags.toSet()

                    localRepository.tags = localRepository.tags + acceptedTags.toSet()

                    handleErrorTagResult(validateStatus)
                }
            }
            // Failure is returned even when some tags were accepted and moved into the stored set.
            return Result.failure(e)
        } catch (e: Exception) {
            return Result.failure(ConnectionException(e.message))
        }
    }
}
