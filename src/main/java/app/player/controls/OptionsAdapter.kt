/*
 * Binds the rows of an options bottom sheet, reading the row kind and the selected index from the
 * owning OptionsSheetFragment on every bind. One list item layout is inflated for every kind.
 * onBindViewHolder then uses the owner's viewType to decide how each list element becomes text and
 * an icon. Speed, quality and subtitle rows show their icon only on the entry equal to the
 * selected one, while chapter and settings rows set a fixed or looked-up icon instead.
 */
package app.player.controls

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import model.Chapter
import com.ols.student.R
import app.player.PlaybackUtils

class OptionsAdapter(
    val owner: OptionsSheetFragment,
    val items: ArrayList<*>?
) : androidx.recyclerview.widget.RecyclerView.Adapter<TrackViewHolder>() {

    /**
     * A null list yields an empty sheet.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
        val iconView = holder.iconView
        val textView = holder.titleView

        // Without a view type nothing in the row is bound.
        val viewType = owner.viewType ?: return
        val list: ArrayList<*>? = items

        when (viewType) {
            OptionsSheetFragment.VIEW_TYPE_PLAYBACK_SPEED -> {
                @Suppress("UNCHECKED_CAST")
                val speedList = list as ArrayList<Float>

                // The fraction test looks at one decimal place: 1.5 gives 15, and 15 mod 10 is 5,
                // so the row shows "1.5x"; 2.0 gives 20, mod 10 is 0, so it shows "2x".
                val speed = speedList[position]
                // Whole speeds are shown without a fraction
                val formatted = if ((speed * 10).toInt().mod(10) != 0) {
                   "%sx".format(speedList[position])
                } else {
                    "%sx".format(speedList[position].toInt())
                }

                textView.text = formatted

                val selectedValue = owner.args ?: return
                // args holds the selected entry's index as decimal text.
                val selectedIndex = selectedValue.toInt()
                // The selection is matched by value, not by position: with args "2" and speeds
                // [0.5, 1.0, 1.5], selectedSpeed is 1.5 and only that row shows the icon; an
                // out-of-range index gives null, which no row equals.
                val selectedSpeed = speedList.getOrNull(selectedIndex)
                if (speedList[position] == selectedSpeed) {
                    iconView.visibility = View.VISIBLE
                } else {
                    // INVISIBLE still takes up the icon's space in the layout, unlike GONE.
                    iconView.visibility = View.INVISIBLE
                }
            }

            OptionsSheetFragment.VIEW_TYPE_PLAYBACK_QUALITY,
            OptionsSheetFragment.VIEW_TYPE_SUBTITLES -> {
                // Elements that are not TrackOption are dropped, so position indexes the filtered
                // list.
                val typed = list?.filterIsInstance<TrackOption>() as ArrayList<TrackOption>
                // Each option's label is its toString().
                textView.text = typed[position].toString()

                val selectedValue = owner.args ?: return
                val selectedIndex = selectedValue.toInt()
                // Options are compared with ==, so two equal entries would both show the icon.
                if (typed[position] == typed.getOrNull(selectedIndex)) {
                    iconView.visibility = View.VISIBLE
                } else {
                    iconView.visibility = View.INVISIBLE
                }
            }

            OptionsSheetFragment.VIEW_TYPE_CHAPTERS -> {
                val typed = list?.filterIsInstance<Chapter>() as ArrayList<Chapter>
                val item = typed[position]

                // The start time is given in seconds
                val timeText = try {
                    // A null startTime makes the !! below throw, and the catch turns that into
                    // "00:00", as it does any other failure in formatting.
                    val seconds = item.startTime?.toInt()
                    // Hours are shown from the first hour on, as the controls show times. For
                    // example, 3725 s shows "1:02:05" and 125 s "02:05".
                    PlaybackUtils.formatTime(seconds!! * 1000)
                } catch (e: java.lang.Exception) {
                    "00:00"
                }

                // Rows read as the title, a bullet and the time, with a trailing space.
                textView.text = java.lang.String.format(
                    "%s \u2022 %s ",
                    item.title,
                    timeText
                )

                // Chapter rows always show the chapter icon and leave its visibility untouched.
                iconView.setImageResource(R.drawable.vdo_ic_player_chapter)
            }

            // Settings rows hold string keys, and view type 5 is bound the same way.
            OptionsSheetFragment.VIEW_TYPE_SETTINGS, 5 -> {
                val typed = list?.filterIsInstance<String>() as ArrayList<String>
                // The label lookup needs the owner's context, so the fragment must be attached
                // while binding.
                textView.text = PlaybackUtils.getLabel(
                    owner.context!!,
                    typed[position]
                )
                // The icon resource is looked up from the same key as the label.
                val iconRes = PlaybackUtils.getIconRes(typed[position])
                iconView.setImageResource(iconRes)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TrackViewHolder {
        // viewType is not used, so every row gets the same layout; it is inflated without
        // attaching because RecyclerView adds the view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.vdo_fragment_bottomsheet_list_item, parent, false)

        // A missing icon or title ID fails here, with the resource name in the message, rather
        // than later during binding.
        val icon = view.findViewById<ImageView>(R.id.icon)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(view.resources.getResourceName(R.id.icon))
            )
        val title = view.findViewById<TextView>(R.id.textTitle)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(view.resources.getResourceName(R.id.textTitle))
            )

        // The layout's root must be a LinearLayout, or the cast throws.
        return TrackViewHolder(
            owner,
            view as LinearLayout,
            icon,
            title
        )
    }
}
