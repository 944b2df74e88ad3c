/*
 * A Retrofit endpoint: a GET to maintenance, relative to the client's base URL, decoded into
 * MaintenanceResponse.
 */
package de.jalvenex.android.service.maintenance

import de.jalvenex.android.data.MaintenanceResponse
import retrofit2.http.GET

/** The carrier's maintenance window: whether it is active, and when it starts and ends. */
interface MaintenanceService {
    @GET("maintenance")
    suspend fun checkMaintenance(): MaintenanceResponse
}
