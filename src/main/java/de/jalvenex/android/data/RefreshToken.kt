package de.jalvenex.android.data

import Va.c_2
import androidx.annotation.Keep

/**
 * None of the four fields has a default, so each must be supplied.
 */
@Keep
data class RefreshToken(
    @c_2("grant_type") var grant_type: String,
    @c_2("refresh_token") var refreshToken: String,
    @c_2("client_id") var clientId: String,
    @c_2("client_secret") var clientSecret: String,
)
