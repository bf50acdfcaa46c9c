/*
 * Loads album art for host: it looks up a cached file path for url under the database lock,
 * prefers that file over uri, decodes off the main thread, and then passes the bitmap to host on
 * the main thread, even when it is null.
 */
package app.albumart

import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import offline.download.OfflineDatabase

internal class AlbumArtLoader(
	private val host: AlbumArtView,
	private val url: String?,
	private val uri: Uri?,
	private val width: Int,
	private val height: Int
) {
	suspend fun load() {
		val database = OfflineDatabase.getInstance(host.context)

		var path: String? = null
		synchronized(database) {
			if (url != null) {
				val cursor = database.dbHelper.readableDatabase.query(
					"pre_cache_album_art",
					arrayOf("file_path"),
					"uri = ?",
					arrayOf(url),
					null, null, null
				)
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						val index = cursor.getColumnIndexOrThrow("file_path")
						path = cursor.getString(index)
					}
					cursor.close()
				}
			}
		}
		// An empty or missing path falls back to uri; if uri is also null, the decoder fetches
		// url.
		val source = if (!path.isNullOrEmpty()) Uri.fromFile(File(path)) else uri

		val bitmap = withContext(Dispatchers.IO) {
			AlbumArtDecoder(width, height, host.context, source, host, url).decode()
		}
		withContext(Dispatchers.Main) {
			host.setAlbumArt(bitmap)
		}
	}
}
