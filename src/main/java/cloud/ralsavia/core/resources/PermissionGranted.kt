/*
 * Ktor resource bound to /v2/consumer/permission/grant; having no properties, it carries no
 * parameters.
 */
package cloud.ralsavia.core.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/v2/consumer/permission/grant")
class PermissionGranted
