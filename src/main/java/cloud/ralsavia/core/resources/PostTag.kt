/*
 * Typed Ktor route for /v2/consumer/tag; serialization lets Ktor build its URL.
 */
package cloud.ralsavia.core.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/v2/consumer/tag")
class PostTag
