package de.jalvenex.android.data

import Va.c_2
import androidx.annotation.Keep

/**
 * All properties are var, so credentials can change after construction.
 */
@Keep
data class User(
    @c_2("grant_type") var grant_type: String,
    @c_2("username") var msisdn: String,
    @c_2("password") var password: String,
    @c_2("client_id") var clientId: String,
    @c_2("client_secret") var clientSecret: String,
)
