package cloud.ralsavia.core.exceptions

/** A request that did not get an HTTP answer: no connection, a timeout, a body that could not be read. */
class ConnectionException(message: String?) : Exception(message)
