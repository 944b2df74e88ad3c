/*
 * Calling the handler with a payload converts it to T with converter, then passes the result to
 * handle.
 */
package cloud.ralsavia.android.handler

abstract class CommandHandler<T> {

    operator fun invoke(payload: String) {
        val converted = converter(payload)
        handle(converted)
    }

    abstract fun converter(payload: String): T

    abstract fun handle(value: T)

}
