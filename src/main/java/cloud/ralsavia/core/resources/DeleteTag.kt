package cloud.ralsavia.core.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Used to delete an existing tag from a consumer
 */
@Serializable
@Resource("/consumer/untag")
class DeleteTag
