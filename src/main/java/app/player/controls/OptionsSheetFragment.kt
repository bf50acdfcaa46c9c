/*
 * Shows a list of options in a bottom sheet dialog and lets OptionsAdapter render it. newInstance
 * packs the view type, the selected index as text and the list into the arguments. onViewCreated
 * unpacks them into public fields that the adapter reads from the fragment on each bind. The
 * dialog is created collapsed, the view is then inflated with the activity's layout direction, and
 * onStart expands the sheet and skips the collapsed state. onDestroyView drops the binding, list,
 * adapter and presenter references.
 */
package app.player.controls

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.player.SelectionListener
import app.player.databinding.FragmentBottomsheetDialogBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ols.student.R
import dispatch.Dispatcher
import java.util.ArrayList

class OptionsSheetFragment : BottomSheetDialogFragment() {

    /**
     * The kind of rows to show, one of the VIEW_TYPE constants, read by the adapter.
     */
    @JvmField
    var viewType: Int? = null
    /**
     * The selected entry's index as decimal text, or null when none was given.
     */
    @JvmField
    var args: String? = null
    @JvmField
    var list: RecyclerView? = null
    @JvmField
    var presenter: SelectionListener? = null
    @JvmField
    var binding: FragmentBottomsheetDialogBinding? = null

    @JvmField
    var items: ArrayList<*>? = null

    /**
     * Clears the references into the destroyed view, because the fragment can outlive its view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        list?.adapter = null
        list = null
        presenter = null
    }

    override fun onStart() {
        super.onStart()
        // The parent of the fragment's view is the sheet container that carries the
        // BottomSheetBehavior; from() throws if it does not carry one.
        val dialog = requireView().parent as View
        val behavior = BottomSheetBehavior.from(dialog)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // skipCollapsed makes a downward drag hide the sheet instead of stopping at the collapsed
        // height.
        behavior.skipCollapsed = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // getInt gives 0 when the key is absent, a value that matches no row kind in the adapter.
        val v = arguments?.getInt(ARGS_VIEW_TYPE)
        viewType = v

        args = arguments?.getString(ARGS_DATA_LIST)

        // Expects the arguments set by newInstance; without a list the cast throws.
        val list = arguments?.getSerializable(ARGS_DATA) as ArrayList<*>

        items = list

        val recyclerView = view.findViewById<RecyclerView>(R.id.list)
        this.list = recyclerView

        recyclerView?.layoutManager = LinearLayoutManager(context)

        // The adapter keeps this fragment as its owner and reads viewType, args and context from
        // it.
        recyclerView?.adapter = OptionsAdapter(this, list)
    }


    override fun getTheme(): Int {
        return R.style.NoBackgroundDialogTheme
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // theme here calls getTheme above, so the dialog uses the style that method returns.
        val dialog = BottomSheetDialog(requireContext(), theme)

        // Starts collapsed; onStart later switches it to expanded once the view exists.
        dialog.behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        // The show listener is registered only in landscape.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialog.setOnShowListener(Dispatcher(1, this))
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentBottomsheetDialogBinding.inflate(inflater, container, false)
        this.binding = binding
        val activity: Activity = requireActivity()
        // Copies the activity window's layout direction so the sheet's content lays out
        // right-to-left whenever the activity does.
        val direction = activity.window.decorView.layoutDirection

        binding.root.setBackgroundResource(R.drawable.vdo_rounded_dialog)
        binding.root.layoutDirection = direction
        return binding.root
    }

    companion object {
        /**
         * The key "args" holds the selected index and the key "list" holds the entries.
         */
        private const val ARGS_VIEW_TYPE = "view_type"
        private const val ARGS_DATA = "list"
        private const val ARGS_DATA_LIST = "args"

        const val VIEW_TYPE_PLAYBACK_SPEED: Int = 1
        const val VIEW_TYPE_PLAYBACK_QUALITY: Int = 3
        const val VIEW_TYPE_SUBTITLES: Int = 6
        const val VIEW_TYPE_CHAPTERS: Int = 2
        const val VIEW_TYPE_SETTINGS: Int = 4

        /** A sheet of the view type listing the entries, the selected one given as its index. */
        @JvmStatic
        fun newInstance(viewType: Int, selected: String?, list: ArrayList<*>): OptionsSheetFragment {
            val sheet = OptionsSheetFragment()
            val arguments = Bundle()
            arguments.putInt(ARGS_VIEW_TYPE, viewType)
            arguments.putString(ARGS_DATA_LIST, selected)
            // The list's elements must be serializable as well once the bundle is saved.
            arguments.putSerializable(ARGS_DATA, list)
            sheet.arguments = arguments
            return sheet
        }
    }
}
