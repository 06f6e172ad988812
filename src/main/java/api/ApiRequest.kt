/*
 * Sends params as a JSON POST to the configured base URL plus path on a new thread. The parsed
 * ResponseWrapper, or a ResponseError, goes to the callback on the main thread. onRequest runs
 * first on the caller's thread, and exactly one of onSuccess or onError follows.
 */
package api

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lambda.common.utils.utilcode.util.Utils
import http.ResponseCallback
import http.ResponseError
import http.ResponseWrapper
import iapgoogle.IapRegistry
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

object ApiRequest {
    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun <T> request(
        path: String,
        params: Map<String, String?>,
        responseClass: Class<T>,
        callback: ResponseCallback<ResponseWrapper<T>>
    ) {
        callback.onRequest()
        // The config is read once on the caller's thread, before the worker starts.
        val config = IapRegistry.clientConfig
        thread {
            val answer: Any = try {
                val conn = URL(config.baseUrl + path).openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.connectTimeout = 15000
                conn.readTimeout = 15000
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.setRequestProperty("App-Key", config.appKey)
                // With no signature provider the header is sent empty.
                conn.setRequestProperty("App-Signature", config.signatureProvider?.signature(Utils.getApp()) ?: "")
                conn.outputStream.use { it.write(gson.toJson(params).toByteArray()) }
                // Any status but 200, such as 201 or 404, is turned into an error here.
                if (conn.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${conn.responseCode}")
                val body = conn.inputStream.bufferedReader().use { it.readText() }
                // The type is built at run time because T is erased: for Foo it is
                // ResponseWrapper<Foo>.
                gson.fromJson<ResponseWrapper<T>>(body, TypeToken.getParameterized(ResponseWrapper::class.java, responseClass).type)
            } catch (e: Exception) {
                // Every failure, whether network or parsing, becomes a ResponseError with the
                // exception's message.
                ResponseError(e.message ?: e.toString())
            }
            @Suppress("UNCHECKED_CAST")
            mainHandler.post {
                if (answer is ResponseError) callback.onError(answer) else callback.onSuccess(answer as ResponseWrapper<T>)
            }
        }
    }
}
