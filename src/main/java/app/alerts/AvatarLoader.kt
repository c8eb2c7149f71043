/*
 * Loads avatar images into ImageViews through one Picasso instance whose OkHttp client has a disk
 * cache and two interceptors. One adds the current account's bearer token; the other records URLs
 * that gave no image and makes each network response cacheable for a long time. Most load methods
 * build a URL from a product ID and a name and end in loadAvatarWithMode, which shows a
 * placeholder instead of requesting any recorded URL. The recorded set is written from Picasso's
 * request threads and read by callers, so every access to it locks it.
 */
package app.alerts

import android.widget.ImageView
import app.presence.SecuriumAccountManager
import chat.message.model.ChatMessage
import chat.message.model.Contact
import app.client.shared.main.ui.image.AvatarTransformation
import com.tordevia.swiss.securium.R
import com.tordevia.swiss.securium.application.SecuriumApplication
import com.tordevia.swiss.securium.model.room.Account
import com.jakewharton.picasso.OkHttp3Downloader
import com.squareup.picasso.LruCache
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import m.a0.l_2
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * Avatar loader built on [Picasso] with an OkHttp disk cache.
 * URLs that returned no avatar are remembered and shown as a placeholder without loading.
 */
object AvatarLoader {
    /**
     * DEFAULT reads the caches and the network as usual; OFFLINE answers only from the caches;
     * NO_CACHE skips reading both the disk and memory caches.
     */
    enum class LoadMode{DEFAULT, OFFLINE, NO_CACHE}

    /** The loader for Java callers, as AvatarLoader.instance. */
    @JvmField
    val instance: AvatarLoader = this

    /**
     * Its product ID forms URLs in loadAvatarByName, and its session supplies the token the
     * request interceptor sends; it stays null until setCurrentAccount is called.
     */
    private var currentAccount: Account? = null
    private val memoryCache = LruCache(SecuriumApplication.sharedInstance())
    /**
     * The OkHttp disk cache holds at most 52428800 bytes (50 MiB) in the app's files directory;
     * clearAccountCache walks its URLs.
     */
    private val diskCache = Cache(getCacheDirForPicasso(), 52428800L)
    /**
     * URLs known to have no avatar, each stored together with its "/full" form; loadAvatarWithMode
     * shows a placeholder for these instead of loading them.
     */
    private val pendingUrls = mutableSetOf<String>()

    private fun getCacheDirForPicasso() = SecuriumApplication.sharedInstance().filesDir

    /**
     * This block is built after memoryCache and diskCache because object properties initialize in
     * declaration order, and it reads both.
     */
    @Suppress("SpellCheckingInspection")
    private val picasso: Picasso = run {
        val okHttpBuilder = OkHttpClient.Builder()

        okHttpBuilder.cache(diskCache)
        // As a network interceptor it sees only responses that came over the network, before
        // OkHttp stores them, so the headers it rewrites decide what gets cached.
        okHttpBuilder.addNetworkInterceptor(AvatarCacheInterceptor.offlineInterceptor)
        // As an application interceptor it runs for every call before the cache is consulted, so
        // it sees the only-if-cached flag that OFFLINE mode sets.
        okHttpBuilder.addInterceptor(AvatarCacheInterceptor.onlineInterceptor)

        val context = SecuriumApplication.sharedInstance().applicationContext
        val downloader = OkHttp3Downloader(okHttpBuilder.build())

        Picasso.Builder(context)
            .downloader(downloader)
            .memoryCache(memoryCache)
            .build()
    }

    /**
     * Called by the response interceptor. For example, ".../avatar/bob" also records
     * ".../avatar/bob/full".
     */
    fun markLoading(url: String) {
        synchronized(pendingUrls) {
            pendingUrls.add(url)
            pendingUrls.add(url.getFullSizeUrl())
        }
    }

    /**
     * Forgets both forms so the next load requests the URL again; cached images stay as they are.
     */
    fun evictAvatar(url: String) {
        synchronized(pendingUrls) {
            pendingUrls.remove(url)
            pendingUrls.remove(url.getFullSizeUrl())
        }
    }

    fun clearLoading() {
        synchronized(pendingUrls) { pendingUrls.clear() }
    }

    fun setCurrentAccount(account: Account) {
        currentAccount = account
    }

    fun getCurrentAccount(): Account? = currentAccount

    fun loadAccountAvatar(account: Account, image: ImageView, noCache: Boolean) {
        // Another account's avatar uses OFFLINE mode, as does any account when no current account
        // is set. It then comes only from the caches, and no token is sent.
        if (account.productID != currentAccount?.productID) loadAvatarWithMode(getAccountAvatarUrl(account), image, LoadMode.OFFLINE, true)
        else {
            if (noCache) loadAvatarWithMode(getAccountAvatarUrl(account), image, LoadMode.NO_CACHE, true)
            else loadAvatarWithMode(getAccountAvatarUrl(account), image, LoadMode.DEFAULT, true)
        }
    }

    fun getAccountAvatarUrl(account: Account) : String {
        // Uses this account's own product ID, whereas loadAvatarByName uses the current account's.
        return buildAvatarUrl(account.productID, account.getJid().localpart)
    }

    /**
     * Cancelling first stops an earlier request on this view from replacing the empty placeholder.
     */
    fun showPlaceholder(image: ImageView) {
        picasso.cancelRequest(image)
        image.setImageResource(R.drawable.avatar_placeholder_empty)
    }

    fun clearAccountCache(account: Account) {
        // Empties the whole memory cache, not only this account's entries.
        memoryCache.clear()
        // Removes the disk entries whose URL starts with this account's host, the prefix that
        // buildAvatarUrl produces; iterator.remove deletes each entry.
        val iterator = diskCache.urls()
        val accountName = "https://" + account.productID + ".service.example"
        while (iterator.hasNext()) {
            if (iterator.next().startsWith(accountName))
                iterator.remove()
        }
        // Clears the no-avatar set for every account.
        clearLoading()
    }

    fun loadAvatar(name: String, image: ImageView) {
        loadAvatarByName(name, image, noCache = false, isOnline = true)
    }

    fun loadContactAvatar(contact: Contact?, image: ImageView) {
        // With no contact, the online placeholder is shown, and any pending request on the view is
        // cancelled so it cannot overwrite it.
        if (contact == null) {
            picasso.cancelRequest(image)
            image.setImageResource(getPlaceholderResId(true))
            return
        }
        loadAvatar(contact.jid.localpart, image)
    }

    fun loadMessageAvatar(message: ChatMessage, image: ImageView) {
        loadAvatar(message.counterpartShort, image)
    }

    fun buildAvatarUrl(productID: String, from: String) : String {
        return "https://$productID.service.example/portal/oauth/user/avatar/$from"
    }

    fun loadAvatarByName(name: String, image: ImageView, noCache: Boolean, isOnline: Boolean) {
        val productId = currentAccount?.productID ?: "null"
        val fullAvatarUrl = buildAvatarUrl(productId, name)
        if (noCache) loadAvatarWithMode(fullAvatarUrl, image, LoadMode.NO_CACHE, isOnline)
        else loadAvatarWithMode(fullAvatarUrl, image, LoadMode.DEFAULT, isOnline)
    }

    /**
     * Exact string match; markLoading also added the "/full" form, so both sizes match.
     */
    fun isLoading(fullUrl: String): Boolean {
        synchronized(pendingUrls) { return pendingUrls.contains(fullUrl) }
    }

    fun loadAvatarWithMode(fullUrl: String, image: ImageView, loadMode: LoadMode, isOnline: Boolean) {
        // A recorded URL gets its placeholder directly. Cancelling first keeps an earlier request
        // for this reused view from replacing it.
        if (isLoading(fullUrl)) {
            picasso.cancelRequest(image)
            image.setImageResource(getPlaceholderResId(isOnline))
            return
        }
        val size = l_2.a(SecuriumApplication.sharedInstance(), 64f).toInt()
        picasso.load(fullUrl).also { t ->
            when {
                // Online avatars are resized to a size×size square. Offline ones keep their size
                // and are keyed in memory under the "/full" URL instead of fullUrl.
                isOnline -> t.resize(size, size)
                else -> t.stableKey(fullUrl.getFullSizeUrl())
            }
        }.transform(AvatarTransformation())
        .placeholder(getPlaceholderResId(isOnline))
        .apply {
            when (loadMode) {
                // Picasso sends this as an only-if-cached request, which makes the token
                // interceptor add no header.
                LoadMode.OFFLINE -> networkPolicy(NetworkPolicy.OFFLINE)
                LoadMode.NO_CACHE -> {
                    // The network is still used; only reading the caches is skipped.
                    networkPolicy(NetworkPolicy.NO_CACHE)
                    memoryPolicy(MemoryPolicy.NO_CACHE)
                }
                else -> Unit
            }
        }
        .into(image)
    }

    fun String.getFullSizeUrl(): String {
        return "$this/full"
    }

    fun getPlaceholderResId(isOnline: Boolean) : Int {
       return if (isOnline) {
           R.drawable.avatar_placeholder
       }
       else R.drawable.avatar_placeholder_chat
    }

    /**
     * Type 0 adds the token and type 1 inspects responses; any other value throws on the first
     * request.
     */
    class AvatarCacheInterceptor(val type: Int) : Interceptor
    {
        override fun intercept(chain: Interceptor.Chain): Response
        {
            when(type){
                0 -> {
                    // requests that may only be answered from the cache go out without a token
                    var request = chain.request()
                    if (!request.cacheControl().onlyIfCached()) {
                        request = request.newBuilder()
                            .header("Authorization",
                                "Bearer " + SecuriumAccountManager.getInstance().fetchSession(AvatarLoader.getCurrentAccount()).token)
                            .build()
                        return chain.proceed(request)
                    }
                    return chain.proceed(request)
                }
                1 -> {
                    // remembers URLs without an avatar and lets every response be cached for a long time
                    val originalResponse = chain.proceed(chain.request())
                    when (originalResponse.code()) {
                        404 -> AvatarLoader.markLoading(originalResponse.request().url().toString())
                        200 -> {
                            val contentLength = originalResponse.header("Content-Length")
                            // The header is compared as a string: only a Content-Length of exactly
                            // "0" counts as no avatar, and a missing header does not.
                            if (contentLength == "0") AvatarLoader.markLoading(originalResponse.request().url().toString())
                        }
                    }
                    // Rewriting Cache-Control in the network interceptor makes OkHttp keep every
                    // response for 31622400 seconds (366 days), whatever the server sent.
                    return originalResponse.newBuilder()
                        .header("Cache-Control", "private, max-age=31622400")
                        .build()
                } else ->{
                    throw IllegalStateException()
                }
            }
        }

        companion object{
            /**
             * Type 0 is added with addInterceptor and type 1 with addNetworkInterceptor.
             */
            val onlineInterceptor = AvatarCacheInterceptor(0)
            val offlineInterceptor = AvatarCacheInterceptor(1)
        }
    }
}
