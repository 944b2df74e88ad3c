/*
 * Ktor typed resource for the /v2/consumer path, carrying no parameters.
 */
package cloud.ralsavia.core.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Resource("/v2/consumer")
@Serializable
class DeleteConsumer
