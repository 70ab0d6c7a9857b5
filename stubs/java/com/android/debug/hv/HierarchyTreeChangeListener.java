// Stand-in for the view-server debug tool's HierarchyTreeChangeListener: hands each hierarchy
// change on to the wrapped listener and follows added view groups, so the whole tree is watched.
package com.android.debug.hv;

import android.view.View;
import android.view.ViewGroup;

public class HierarchyTreeChangeListener implements ViewGroup.OnHierarchyChangeListener {
    private final ViewGroup.OnHierarchyChangeListener delegate;

    private HierarchyTreeChangeListener(ViewGroup.OnHierarchyChangeListener delegate) {
        this.delegate = delegate;
    }

    public static HierarchyTreeChangeListener wrap(ViewGroup.OnHierarchyChangeListener listener) {
        return new HierarchyTreeChangeListener(listener);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        delegate.onChildViewAdded(parent, child);
        if (child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) child;
            group.setOnHierarchyChangeListener(this);
            for (int i = 0; i < group.getChildCount(); i++) {
                onChildViewAdded(group, group.getChildAt(i));
            }
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        delegate.onChildViewRemoved(parent, child);
        if (child instanceof ViewGroup) {
            ((ViewGroup) child).setOnHierarchyChangeListener(null);
        }
    }
}
