/*
 * Unchecked exception carrying an Error, whose message joins its errors with commas or is null
 * when errors is null.
 */
package cloud.ralsavia.core.exceptions

import cloud.ralsavia.core.data.model.Error

data class HttpException(val error: Error) : RuntimeException(error.errors?.joinToString(", "))
