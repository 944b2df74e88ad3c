/*
 * Exercises the module client under Robolectric. It covers availability and install answers for an
 * API with no features and for one needing a feature the device lacks, the request builder's
 * checks, and Parcel round trips for the status and response types. Each OptionalModuleApi is
 * built from a lambda that returns its feature array.
 */
package app.modules

import android.os.Parcel
import com.google.android.gms.common.Feature
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.OptionalModuleApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ModuleClientTest {

    private val plain = OptionalModuleApi { emptyArray() }
    private val optional = OptionalModuleApi { arrayOf(Feature("barcode", 1)) }

    @Test
    fun clientAnswersFromWhatTheDeviceHas() {
        val client = ModuleClientFactory.getClient(RuntimeEnvironment.getApplication())

        // An API with no required features counts as available. Adding one that needs a missing
        // feature makes the whole request UNAVAILABLE.
        assertTrue(client.areModulesAvailable(plain).result.isModulesAvailable)
        val missing = client.areModulesAvailable(plain, optional).result
        assertEquals(ModuleAvailabilityResponse.AvailabilityStatus.UNAVAILABLE, missing.availabilityStatus)
        assertTrue(client.installModules(ModuleAvailabilityRequest.builder().addApi(plain).build()).result.isSuccessful)
        // Installing the missing feature fails the task with an ApiException whose status code
        // maps to MODULE_NOT_FOUND.
        val failure = client.installModules(ModuleAvailabilityRequest.builder().addApi(optional).build()).exception as ApiException
        assertEquals("MODULE_NOT_FOUND", ModuleStatusCodes.getStatusMessage(failure.statusCode))
    }

    @Test
    fun requestNeedsApisAndAListenerForItsExecutor() {
        assertThrows(IllegalArgumentException::class.java) { ModuleAvailabilityRequest.builder().build() }
        val builder = ModuleAvailabilityRequest.builder().addApi(plain)
        // Setting an executor without a listener makes build() throw a NullPointerException.
        builder.executor = java.util.concurrent.Executor { it.run() }
        assertThrows(NullPointerException::class.java) { builder.build() }
    }

    @Test
    fun responsesRoundTripThroughAParcel() {
        val parcel = Parcel.obtain()
        // Three objects written back to back must be read back in the same order through their
        // matching CREATORs.
        ModuleInstallStatusUpdate(4, ModuleInstallStatusUpdate.InstallState.DOWNLOADING, 512L, 2048L, 0).writeToParcel(parcel, 0)
        // The FAILED update passes null byte counts, and after the round trip its progress is
        // null.
        ModuleInstallStatusUpdate(5, ModuleInstallStatusUpdate.InstallState.FAILED, null, null, 46003).writeToParcel(parcel, 0)
        ModuleAvailabilityResponse(true, ModuleAvailabilityResponse.AvailabilityStatus.AVAILABLE).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)

        val downloading = ModuleInstallStatusUpdate.CREATOR.createFromParcel(parcel)
        assertEquals(4, downloading.sessionId)
        assertEquals(listOf(512L, 2048L), listOf(downloading.progress!!.bytesDownloaded, downloading.progress!!.totalBytesToDownload))
        val failed = ModuleInstallStatusUpdate.CREATOR.createFromParcel(parcel)
        assertEquals(46003, failed.errorCode)
        assertNull(failed.progress)
        val response = ModuleAvailabilityResponse.CREATOR.createFromParcel(parcel)
        assertTrue(response.isModulesAvailable)
        // No bytes remain, so each CREATOR read exactly what its writer wrote.
        assertFalse(parcel.dataAvail() > 0)
        parcel.recycle()
    }
}
