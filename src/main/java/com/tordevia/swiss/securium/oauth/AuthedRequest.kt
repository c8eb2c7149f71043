/*
 * Posts body.toString() as JSON to url, with a bearer token taken from
 * AccountManager2.fetchSession for account. send waits for the reply on the calling thread, so it
 * must run off the Android main thread. Any unsuccessful response becomes a StatusCodeException
 * holding the response body text and status code.
 */
package com.tordevia.swiss.securium.oauth

import android.content.Context
import app.presence.AccountManager2
import com.tordevia.swiss.securium.model.room.Account
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Call
import okhttp3.Request
import okhttp3.RequestBody
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

class AuthedRequest(
    context: Context,
    private val account: Account,
    private val url: String,
    private val body: Any
) {
    private val httpClient: OkHttpClient = OkHttpClient()

    fun send() {
        val accountManager = AccountManager2.getInstance()
        val tokenResult = accountManager.fetchSession(account)
        val accessToken = tokenResult.token
        val requestBuilder = Request.Builder()

        var JSON = MediaType.parse("application/json")

        // Encode the body with the media type's charset, UTF-8 if it has none
        val content = body.toString()
        var charset: Charset = StandardCharsets.UTF_8
        if (JSON != null) {
            val mediaCharset: Charset? = JSON.charset(null as Charset?)
            if (mediaCharset != null) {
                charset = mediaCharset
            } else {
                // "application/json" has no charset parameter, so this branch runs and the type
                // becomes "application/json; charset=utf-8", which matches the UTF-8 bytes written
                // below.
                JSON = MediaType.parse("$JSON; charset=utf-8")
            }
        }

        requestBuilder.method(
            "POST", RequestBody.create(
                JSON,
                content.toByteArray(charset)
            )
        )
        requestBuilder.url(url)
        requestBuilder.addHeader("Authorization", "Bearer $accessToken")

        val request = requestBuilder.build()
        val response = (httpClient.newCall(request) as Call).execute()

        // isSuccessful covers codes 200 to 299, and the response is closed here only on success.
        if (response != null && response.isSuccessful) {
            response.close()
            return
        }

        // body().string() reads the whole error body and closes it. Code 0 appears only when there
        // is no response object.
        throw StatusCodeException(response?.body()?.string(), response?.code() ?: 0)
    }

    class StatusCodeException(private val errorMessage: String?, val statusCode: Int) : Exception() {

        override fun getLocalizedMessage(): String {
            // Gives, for example, "Forbidden (403)" when there is a body, or just "403" without
            // one.
            return if (errorMessage == null) {
                "$statusCode"
            } else {
                "$errorMessage ($statusCode)"
            }
        }
    }

}
