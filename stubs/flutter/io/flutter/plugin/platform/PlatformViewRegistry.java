// Stand-in for Flutter's PlatformViewRegistry and the part of its PlatformViewsController that creates a
// view by its type's factory and shows it in the activity's content.
package io.flutter.plugin.platform;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public final class PlatformViewRegistry {

    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    private final Map<Integer, PlatformView> views = new HashMap<>();

    private int nextId;

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    /** Creates a view of the type in the activity; returns its id. */
    public int create(Activity activity, String viewTypeId, Object args) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        if (factory == null) {
            throw new IllegalStateException("No factory for the view type " + viewTypeId);
        }
        // Ids count from 0 here, whereas in Flutter the Dart side picks the id and passes it in.
        int id = nextId++;
        PlatformView view = factory.create(activity, id, args);
        views.put(id, view);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view.getView(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return id;
    }

    public void dispose(int id) {
        PlatformView view = views.remove(id);
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getView().getParent();
            if (parent != null) {
                parent.removeView(view.getView());
            }
            view.dispose();
        }
    }

    public void disposeAll() {
        for (Integer id : new java.util.ArrayList<>(views.keySet())) {
            dispose(id);
        }
    }
}
