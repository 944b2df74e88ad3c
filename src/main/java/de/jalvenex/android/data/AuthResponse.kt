package de.jalvenex.android.data

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep
import push.AccessToken

/**
 * What the API returns when a user is authenticated
 */
@Keep
data class AuthResponse(
    @SerializedName("access_token") val accessToken: AccessToken,
    @SerializedName("expires_in") var expireIn: Long = 0L,
    @SerializedName("token_type") var tokenType: String? = null,
    var scope: String? = null,
    @SerializedName("refresh_token") var refreshToken: String? = null,
)
