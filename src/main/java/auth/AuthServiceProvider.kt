package auth

import api.ApiResponse
import com.google.gson.Gson
import config.BaseUrlProvider
import de.jalvenex.android.data.AuthResponse
import de.jalvenex.android.data.RefreshToken
import de.jalvenex.android.data.User
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/** The carrier's token endpoint: the password grant and the refresh grant. */
interface AuthService {
    @POST("oauth/token")
    suspend fun login(@Body user: User): AuthResponse

    @POST("oauth/token")
    suspend fun refresh(@Body token: RefreshToken): ApiResponse<AuthResponse>
}

/** Builds the [AuthService] on the API URL that [BaseUrlProvider] holds when it is asked. */
class AuthServiceProvider(private val okHttpClient: OkHttpClient) {
    fun get(): AuthService = Retrofit.Builder()
        .addConverterFactory(GsonConverterFactory.create(Gson()))
        .baseUrl(BaseUrlProvider.get())
        .client(okHttpClient)
        .build()
        .create(AuthService::class.java)
}
