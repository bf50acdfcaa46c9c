/*
 * Gives callers the options sheet's root view and its RecyclerView. inflate builds the view tree
 * and looks the list up once, and the constructor only stores the two views it is given.
 */
package app.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ols.student.R;

/** View binding of the options sheet's layout (vdo_fragment_bottomsheet_dialog): its root and the list. */
public final class FragmentBottomsheetDialogBinding {

    public final View root;

    public final RecyclerView list;

    public FragmentBottomsheetDialogBinding(View root, RecyclerView list) {
        this.root = root;
        this.list = list;
    }

    public View getRoot() {
        return root;
    }

    public static FragmentBottomsheetDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.vdo_fragment_bottomsheet_dialog, parent, attachToParent);
        // If the inflated layout has no view with id list, findViewById returns null and that null
        // is stored in list as is.
        return new FragmentBottomsheetDialogBinding(root, root.findViewById(R.id.list));
    }
}
