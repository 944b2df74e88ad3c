package cloud.ralsavia.core.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Used to opt a consumer out
 */
@Serializable
@Resource("/consumer/opt-out")
class OptOut
