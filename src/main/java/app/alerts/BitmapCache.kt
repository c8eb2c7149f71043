/*
 * Keeps decoded bitmaps by file name behind weak references, so cached images can still be
 * reclaimed by the garbage collector. On a miss or a cleared reference, loadBitmap decodes the
 * file from the images directory through ImageStorage and caches it again, returning null if that
 * fails.
 */
package app.alerts

import android.content.Context
import android.graphics.Bitmap
import android.provider.MediaStore
import java.lang.ref.WeakReference

object BitmapCache {

    private val bitmapCache = mutableMapOf<String, WeakReference<Bitmap>>()

    fun putBitmap(filename: String, bitmap: Bitmap) {
        bitmapCache[filename] = WeakReference(bitmap)
    }

    fun loadBitmap(context: Context, filename: String) : Bitmap? {
        var mBitmap: Bitmap? = bitmapCache[filename]?.get()

        if (mBitmap == null) {
            try {
                val uri = ImageStorage.getFileUri(context, filename)
                mBitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
                bitmapCache[filename] = WeakReference(mBitmap)
            } catch (ex: Exception) {}
        }

        return mBitmap
    }

    fun removeBitmap(filename: String) {
        bitmapCache.remove(filename)
    }
}
