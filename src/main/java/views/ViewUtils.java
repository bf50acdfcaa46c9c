/*
 * Finds a view by id below a root, never matching the root itself.
 */
package views;

import android.view.View;
import android.view.ViewGroup;

/** The option sheet's view binding helper: the first view with the id among a view's descendants. */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static View findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        // Each child's subtree is searched in index order, so a match under an earlier child wins;
        // a root that is not a ViewGroup, or has no children, gives null.
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
