/*
 * Only EMPTY can exist, since the constructor is private.
 */
package cloud.ralsavia.core.data.http

/** The result of a request whose answer carries nothing the SDK reads. */
class Response private constructor() {
    companion object {
        val EMPTY = Response()
    }
}
