/*
 * Type-safe Ktor resource for the fixed path /v2/consumer/permission/deny, taking no parameters.
 */
package cloud.ralsavia.core.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/v2/consumer/permission/deny")
class PermissionDenied
