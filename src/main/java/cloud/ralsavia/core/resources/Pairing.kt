package cloud.ralsavia.core.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Used to pair a test device
 */
@Serializable
@Resource("/test-device/pair")
class Pairing
