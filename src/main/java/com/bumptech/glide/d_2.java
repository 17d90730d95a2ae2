package com.bumptech.glide;

import android.view.View;
import android.view.ViewGroup;

/** View binding lookup: the view with the given id inside one of root's children, or null. */
public final class d_2 {
    public static View n(int id, View root) {
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
