/*
 * Gson-serialized login credentials; the msisdn property is sent under the key "username",
 * alongside password, grant type and client credentials.
 */
package de.jalvenex.android.data

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class User(
    @SerializedName("grant_type") var grant_type: String,
    @SerializedName("username") var msisdn: String,
    @SerializedName("password") var password: String,
    @SerializedName("client_id") var clientId: String,
    @SerializedName("client_secret") var clientSecret: String,
)
