/*
 * Every request, whether a GET with query parameters or a POST form, goes through send, which adds
 * the stored token and enqueues the call on OkHttp's threads. There the body is parsed as a
 * code/message/data envelope: code 0 gives a Response whose data Gson reads as the callback's type
 * argument, and any other code gives a ServerException. deliver then hands the outcome to the main
 * thread.
 */
package app.net.api

import android.os.Handler
import android.os.Looper
import app.boot.AppInit
import app.net.api.callback.ResponseCallback
import com.google.gson.JsonParser
import com.shuabu.network.http.Response
import com.shuabu.network.http.exception.ServerException
import com.shuabu.tool.JsonUtil
import com.shuabu.tool.LogUtil
import com.shuabu.tool.PrefsManager
import lib.common.net.api.call.ApiCall
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Sends the app's requests and hands each reply to its callback on the main thread. The access
 * token that login stored goes along in the "access-token" header.
 */
object HttpClient {

    /**
     * Passed to onError when the call fails with an IOException and there is no reply.
     */
    const val NETWORK_ERROR = -11
    /**
     * Used when a 2xx reply can't be parsed or its JSON has no code field.
     */
    const val PARSE_ERROR = -12

    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun <T> get(url: String, callback: ResponseCallback<T>): ApiCall = get(url, null, callback)

    fun <T> get(url: String, params: Map<String, *>?, callback: ResponseCallback<T>): ApiCall {
        // A malformed url throws here, before any callback runs.
        val builder = url.toHttpUrl().newBuilder()
        params?.forEach { (k, v) -> builder.addQueryParameter(k, v?.toString()) }
        return send(Request.Builder().url(builder.build()), callback)
    }

    fun <T> post(url: String, params: Map<String, *>?, callback: ResponseCallback<T>): ApiCall {
        val body = FormBody.Builder()
        params?.forEach { (k, v) -> body.add(k, v?.toString() ?: "") }
        return send(Request.Builder().url(url).post(body.build()), callback)
    }

    fun <T> request(url: String, params: Map<String, *>?, callback: ResponseCallback<T>): ApiCall =
        post(url, params, callback)

    /** Cancels every request in flight; their callbacks are not called. */
    fun release() = client.dispatcher.cancelAll()

    private fun <T> send(builder: Request.Builder, callback: ResponseCallback<T>): ApiCall {
        // The token is read on every call, so a token that login stores applies from the next
        // request on; an empty token sends no header.
        val token = PrefsManager.get(AppInit.context).getString("HTTP_ACCESS_TOKEN", "")
        if (token.isNotEmpty()) builder.header("access-token", token)
        val call = client.newCall(builder.build())
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtil.e("http", "${call.request().url} failed", e)
                deliver(call, callback) { callback.onError(ServerException(NETWORK_ERROR, e.message)) }
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {
                val result = try {
                    // A missing body or JSON that isn't an object throws here and is caught below.
                    parse<T>(response.body?.string(), dataType(callback.javaClass))
                } catch (e: Exception) {
                    LogUtil.e("http", "${call.request().url} bad reply", e)
                    // The code is PARSE_ERROR for a 2xx reply and the HTTP status otherwise, e.g.
                    // a 502 HTML page gives 502; the status is not checked when parsing succeeds.
                    ServerException(if (response.isSuccessful) PARSE_ERROR else response.code, e.message)
                } finally {
                    response.close()
                }
                deliver(call, callback) {
                    // parse returns the ServerException of a non-zero code instead of throwing it,
                    // so both kinds of failure branch here.
                    if (result is ServerException) callback.onError(result)
                    else @Suppress("UNCHECKED_CAST") callback.onSuccess(result as Response<T>)
                }
            }
        })
        return ApiCall(call)
    }

    private fun <T> parse(body: String?, type: Type): Any {
        val json = JsonParser.parseString(body).asJsonObject
        // A missing code counts as a failure, so {"data":{}} gives -12.
        val code = json.get("code")?.asInt ?: PARSE_ERROR
        val message = json.get("message")?.takeIf { !it.isJsonNull }?.asString
        if (code != 0) return ServerException(code, message)
        val data = json.get("data")?.takeIf { !it.isJsonNull }
        // Missing or null data still counts as a success, with null data.
        return Response<T>(code, message, data?.let { JsonUtil.gson.fromJson<T>(it, type) })
    }

    private fun <T> deliver(call: Call, callback: ResponseCallback<T>, block: () -> Unit) {
        // The check runs when the block runs, so a cancel or a destroyed owner after the reply
        // arrives still drops it.
        mainHandler.post { if (!call.isCanceled() && callback.isAlive) block() }
    }

    /** The T of the ResponseCallback<T> that the callback's class extends; Object when unknown. */
    private fun dataType(clazz: Class<*>): Type {
        // Walks up to the class that directly extends ResponseCallback, so an anonymous
        // ResponseCallback<BannerData>() yields BannerData. A generic subclass passing its own T
        // on gives a type variable, which falls back to Object, and Gson then builds plain maps.
        var c: Class<*>? = clazz
        while (c != null && c.superclass != ResponseCallback::class.java) c = c.superclass
        return (c?.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.get(0)
            ?.takeIf { it !is java.lang.reflect.TypeVariable<*> } ?: Any::class.java
    }
}
