/*
 * Decodes album art in two passes over the same source: the first reads only the image bounds,
 * stores the width-to-height ratio on host and notifies it on the main thread; the second picks a
 * power-of-two sample size against maxWidth and maxHeight, reopens the source and decodes the
 * reduced bitmap. The source is the content uri when set, otherwise url over HTTP. An IOException
 * in either pass is logged and yields null.
 */
package app.albumart

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AlbumArtDecoder(
	private val maxWidth: Int,
	private val maxHeight: Int,
	private val context: Context,
	private val uri: Uri?,
	private val host: AlbumArtView,
	private val url: String?
) {
	suspend fun decode(): Bitmap? {
		var stream: InputStream? = null
		val options = BitmapFactory.Options()
		try {
			stream = openStream()
			options.inJustDecodeBounds = true
			BitmapFactory.decodeStream(stream, null, options)
			host.aspectRatio = options.outWidth.toFloat() / options.outHeight
			withContext(Dispatchers.Main) {
				host.onAspectRatioChanged()
			}
		} catch (e: IOException) {
			Log.e("AlbumArtView", Log.getStackTraceString(e))
			return null
		} catch (e: Throwable) {
			// A cancellation or any other failure closes the opened stream before it goes on.
			stream?.close()
			throw e
		}

		try {
			var targetWidth = maxWidth
			var targetHeight = maxHeight
			var inSampleSize = 1
			val imageHeight = options.outHeight
			val imageWidth = options.outWidth
			// Example: a 4000x3000 image with a 500x500 target halves to 2000x1500, and the sample
			// size doubles from 1 to 2 and then to 4; at 8 the halves give 250 and 187, below 500,
			// so 4 is kept and the bitmap decodes at 1000x750.
			if (imageHeight > targetHeight || imageWidth > targetWidth) {
				val halfHeight = imageHeight / 2
				val halfWidth = imageWidth / 2
				// Calculate the largest inSampleSize value that is a power of 2 and keeps both
				// height and width larger than the requested height and width.
				while (halfHeight / inSampleSize >= targetHeight && halfWidth / inSampleSize >= targetWidth) {
					inSampleSize *= 2
				}
			}
			options.inSampleSize = inSampleSize
			options.inJustDecodeBounds = false
			// The bounds pass has already read from the first stream, so it is closed and the
			// source is opened again for the full decode; this reopen of url has no connect
			// timeout set.
			stream?.close()
			stream = if (uri != null) {
				context.contentResolver.openInputStream(uri)
			} else {
				URL(url).openStream()
			}
			val bitmap = BitmapFactory.decodeStream(stream, null, options)
			stream?.close()
			return bitmap
		} catch (e: IOException) {
			Log.e("AlbumArtView", Log.getStackTraceString(e))
		}
		return null
	}

	/**
	 * Only the first pass opens through here, and on the HTTP path the connect step is limited to
	 * 2000 ms.
	 */
	private fun openStream(): InputStream? =
		if (uri != null) {
			context.contentResolver.openInputStream(uri)
		} else {
			val connection = URL(url).openConnection() as HttpURLConnection
			connection.doInput = true
			connection.connectTimeout = 2000
			connection.connect()
			connection.inputStream
		}
}
