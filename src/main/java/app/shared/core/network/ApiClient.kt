/*
 * Builds the single Retrofit service that every screen calls, and a connectivity check that
 * screens can run before calling it. The service is created once, when the companion object first
 * loads, so the api.base.url property must already be set by then; changing it later has no
 * effect. The OkHttpClient is exposed, and Backend's settle reads its dispatcher to tell when all
 * running calls are done.
 */
package app.shared.core.network

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/** The app's server calls: each POSTs a JSON body to its own name under the base URL. */
interface ApiService {
    /**
     * Retrofit requires a base URL that ends in "/", and a relative name like this one resolves
     * directly under it.
     */
    @POST("fetchConfig")
    fun fetchConfig(@Body data: JsonObject): Call<JsonObject>

    @POST("fetchData")
    fun fetchData(@Body data: JsonObject): Call<JsonObject>

    @POST("getWalletBalance")
    fun getWalletBalance(@Body data: JsonObject): Call<JsonObject>

    @POST("getTransactionHistory")
    fun getTransactionHistory(@Body data: JsonObject): Call<JsonObject>
}

/**
 * One client for every screen. The base URL is the system property "api.base.url" (a localhost
 * default); callbacks run on the main looper, as on a device.
 */
class ApiClient {
    /**
     * Only forwards to the companion's isConnected.
     */
    object NetworkChecker {
        fun isOnline(context: Context): Boolean = isConnected(context)
    }

    companion object {
        @JvmField
        val client = OkHttpClient()

        /**
         * Callbacks are posted to the main looper so that they may touch views. Under Robolectric
         * they run only when a test idles that looper.
         */
        @JvmField
        val apiService: ApiService = Retrofit.Builder()
            .baseUrl(System.getProperty("api.base.url", "http://localhost:8080/"))
            .client(client)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)

        fun getApi(): ApiService = apiService

        /**
         * A missing activeNetworkInfo, meaning no network, gives false instead of throwing.
         */
        fun isConnected(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return manager.activeNetworkInfo?.isConnected == true
        }
    }
}
