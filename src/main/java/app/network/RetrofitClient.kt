/*
 * Lazily builds and caches one Retrofit instance for the whole app, with Gson conversion and a
 * base URL that a system property can override.
 */
package app.network

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient {

    companion object {

        /**
         * Shared by every caller of getClient; it is null until the first call.
         */
        private var retrofit: Retrofit? = null
        /**
         * Used when the socplay.api.url system property is unset. The property is read only when
         * the instance is first built, so setting it later has no effect.
         */
        private const val BASE_URL = "https://live.example/api/"
        fun getClient(): Retrofit {
            val client = OkHttpClient.Builder().build()
            // Built once and cached, so later calls return the same instance and ignore the client
            // built above.
            if (retrofit == null) {
                // Gson parses and writes Date fields with the pattern yyyy-MM-dd HH:mm:ss.
                retrofit = Retrofit.Builder()
                        .client(client)
                        .baseUrl(System.getProperty("socplay.api.url", BASE_URL))
                        .addConverterFactory(
                                GsonConverterFactory.create(GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create())
                        )
                        .build()
            }
            // Never null here, because the branch above assigned it on the first call.
            return retrofit!!
        }
    }
}
