/*
 * Resolves and writes app-private files in two directories: images under the files directory,
 * which BitmapCache reads through getFileUri, and share under the cache directory. Each path
 * getter creates its directory on first use before returning the File, so callers can open streams
 * on it directly. Bitmaps are written as PNG, and copyUriToFile copies any content the resolver
 * can open into the images directory.
 */
package app.alerts

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

class ImageStorage {

    companion object ImageFiles {

        fun getFileProviderAuthority(context: Context) : String {
            // Example: a package named a.b gives the authority a.b.fileprovider.
            return context.packageName + ".fileprovider"
        }

        fun getShareFile(context: Context, fileName: String) : File {
            val directory = File(context.cacheDir, "share")
            if (!directory.exists()) {
                // mkdir creates only this one level, directly under the cache directory.
                directory.mkdir()
            }
            return File(directory, fileName)
        }

        fun getFileUri(context: Context, fileName: String) : Uri {
            return Uri.fromFile(getImageFile(context, fileName))
        }

        fun getImageFile(context: Context, fileName: String) : File {
            val directory = File(context.filesDir, "images")
            if (!directory.exists()) {
                directory.mkdir()
            }
            return File(directory, fileName)
        }

        fun saveBitmap(context: Context, fileName: String, bm: Bitmap) {
            // Writes to the share directory, not to images; PNG is lossless, so the quality value
            // 100 has no effect.
            val file = getShareFile(context, fileName)
            if (!file.exists()) {
                file.createNewFile()
            }
            val fos = FileOutputStream(file)
            fos.use { bm.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }

        fun copyUriToFile(context: Context, uri: Uri, to: String) {
            val inputStream = context.contentResolver.openInputStream(uri)
            inputStream.use {
                val file = getImageFile(context, to)
                // FileOutputStream creates or truncates the target, so when the resolver returns
                // no stream an empty file is left under that name.
                val outputStream = FileOutputStream(file)
                outputStream.use {
                    if (inputStream != null) {
                        val buf = ByteArray(8192)
                        var len : Long = 0
                        var l = inputStream.read(buf)
                        // read returns -1 at end of stream, so the loop copies 8 KB chunks until
                        // then.
                        while (l >= 0) {
                            len += l.toLong()
                            outputStream.write(buf, 0, l)
                            l = inputStream.read(buf)
                        }
                    }
                }
            }
        }

        /** The image saved under the name in the images directory, or null if there is none. */
        fun loadBitmap(context: Context, fileName: String) : Bitmap? {
            val file = getImageFile(context, fileName)
            return if (file.exists()) android.graphics.BitmapFactory.decodeFile(file.path) else null
        }

        /** Writes the bitmap as PNG under the name in the images directory. */
        fun saveImage(context: Context, fileName: String, bm: Bitmap) {
            FileOutputStream(getImageFile(context, fileName)).use { bm.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }

        /** Deletes the image saved under the name, if any. */
        fun deleteImage(context: Context, fileName: String) {
            getImageFile(context, fileName).delete()
        }
    }
}
