package de.jalvenex.android.data

import Va.c_2
import androidx.annotation.Keep
import push.AccessToken

/**
 * What the API returns when a user is authenticated
 */
@Keep
data class AuthResponse(
    @c_2("access_token") val accessToken: AccessToken,
    @c_2("expires_in") var expireIn: Long = 0L,
    @c_2("token_type") var tokenType: String? = null,
    var scope: String? = null,
    @c_2("refresh_token") var refreshToken: String? = null,
)
