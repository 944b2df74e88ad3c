/*
 * Unchecked exception for an opt-out, with a default message when none is given.
 */
package cloud.ralsavia.core.exceptions

class OptOutException(override val message: String? = "Opted Out") : RuntimeException(message)
