/*
 * Creates the Retrofit-backed maintenance API client from the injected OkHttp client, with Gson
 * for JSON conversion.
 */
package de.jalvenex.android.service.maintenance

import com.google.gson.Gson
import config.BaseUrlProvider
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds a [MaintenanceService] backed by the given client.
 */
class MaintenanceServiceBuilder(val okHttpClient: OkHttpClient) {
    /**
     * Each call builds a fresh Retrofit instance, so the base URL is whatever BaseUrlProvider
     * returns at call time.
     */
    fun buildService(): MaintenanceService {
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .baseUrl(BaseUrlProvider.get())
            .client(okHttpClient)
            .build()
            .create(MaintenanceService::class.java)
    }
}
