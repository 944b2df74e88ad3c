/*
 * Each SDK storage implements synchronize to send what it still has pending.
 */
package cloud.ralsavia.core.storage

/** A local store of the SDK's state that [synchronize] sends to the backend when it is pending. */
abstract class Storage {
    abstract suspend fun synchronize()
}
