/*
 * Runs registered migration steps in ascending version order for every version above the stored
 * migration version up to NEW_VERSION, and logs versions that have no step. The stored version is
 * raised to NEW_VERSION first. Nothing runs when the stored version is already current or no
 * consumer ID is stored.
 */
package cloud.ralsavia.core.migration

import cloud.ralsavia.core.EZLog
import cloud.ralsavia.core.SDKConnector
import cloud.ralsavia.core.data.LocalRepository

/**
 * Storage migrations
 */
class StorageMigrations(sdkConnector: SDKConnector) {

    internal val logging = EZLog("StorageMigrations", sdkConnector.logLevel)

    private val localRepository = LocalRepository(sdkConnector.localStorage)

    private val migrationSteps = mapOf<Int, BaseMigration>(
        2 to Migration1To2(sdkConnector)
    )

    suspend fun migrate() {
        val currentVersion: Int = localRepository.getCurrentMigrationVersion()
        val consumerId = localRepository.getConsumerId()
        if (currentVersion >= NEW_VERSION || consumerId == null) {
            logging.i("No migration necessary")
            return
        }
        // Saved before the steps run, so a step that throws is not retried by later calls.
        localRepository.setCurrentMigrationVersion(NEW_VERSION)
        for (version in (currentVersion + 1)..NEW_VERSION) {
            val step = migrationSteps[version]
            if (step != null) {
                step.migrate()
            } else {
                logging.i("No migration step found for version $version")
            }
        }
    }

    companion object {
        private const val NEW_VERSION: Int = 2
    }
}
