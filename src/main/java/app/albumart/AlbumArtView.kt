/*
 * An ImageView holding an aspect ratio as plain state; a change takes effect only after
 * onAspectRatioChanged requests layout.
 */
package app.albumart

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView

/** The view that shows an item's album art, loaded by AlbumArtLoader and sized to its aspect ratio. */
class AlbumArtView(context: Context) : ImageView(context) {
	var aspectRatio = 0f

	fun onAspectRatioChanged() = requestLayout()

	fun setAlbumArt(bitmap: Bitmap?) = setImageBitmap(bitmap)
}
