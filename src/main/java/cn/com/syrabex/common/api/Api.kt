package cn.com.syrabex.common.api

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.lang.reflect.ParameterizedType

/**
 * Retrofit client for the service interface T named by the subclass (class HiApi : Api<HiService>).
 * Replies come back as plain text on the main thread. The system property "api.base.url", when
 * set, takes the place of the given base URL (tests and the start command point it at the local
 * server stand-in).
 */
open class Api<T>(baseUrl: String) {

    val apiService: T

    init {
        @Suppress("UNCHECKED_CAST")
        val service = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<T>
        val mainHandler = Handler(Looper.getMainLooper())
        apiService = Retrofit.Builder()
            .baseUrl(System.getProperty("api.base.url") ?: baseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor { mainHandler.post(it) }
            .build()
            .create(service)
    }
}
