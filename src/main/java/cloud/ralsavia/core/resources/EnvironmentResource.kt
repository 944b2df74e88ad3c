package cloud.ralsavia.core.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * This is used to retrieve a specific environment based on the ClientKey
 */
@Serializable
@Resource("/v2/consumer/environment")
class EnvironmentResource(val clientKey: String)
