package de.jalvenex.android.service.maintenance

import Ad.B_2
import Cb.BaseUrlProvider
import Kf.z_2
import Mf.a_2
import Ua.f_2

/**
 * Builds a [MaintenanceService] backed by the given client.
 */
class MaintenanceServiceBuilder(val okHttpClient: B_2) {
    /**
     * The base URL is read on every call, so each built service uses the provider's current value.
     */
    fun buildService(): MaintenanceService {
        return z_2.b_2()
            .b(a_2.g(f_2()))
            .d(BaseUrlProvider.get())
            .j(okHttpClient)
            .f()
            .g(MaintenanceService::class.java)
    }
}
