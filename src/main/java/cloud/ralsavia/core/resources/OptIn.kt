package cloud.ralsavia.core.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Used to opt a consumer in
 */
@Serializable
@Resource("/consumer/opt-in")
class OptIn
