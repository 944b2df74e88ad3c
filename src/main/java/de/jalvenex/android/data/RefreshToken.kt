/*
 * Gson-serialized token refresh request body, sending the refresh token with grant type and client
 * credentials under snake_case keys.
 */
package de.jalvenex.android.data

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class RefreshToken(
    @SerializedName("grant_type") var grant_type: String,
    @SerializedName("refresh_token") var refreshToken: String,
    @SerializedName("client_id") var clientId: String,
    @SerializedName("client_secret") var clientSecret: String,
)
