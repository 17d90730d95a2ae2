/*
 * Shows the playlists tab on the same list layout as the other tabs, with a fixed title and a
 * fixed "0 playlists" count, and observes no data. The binding is set in onCreateView and cleared
 * in onDestroyView.
 */
package com.pelnotra.app.ui.fragments;

import binding.FragmentListBinding;

import kotlin.jvm.internal.Intrinsics;

import androidx.fragment.app.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class PlaylistsFragment extends Fragment {
    public FragmentListBinding _binding;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        FragmentListBinding binding = this._binding;
        // Throws NullPointerException if called when onCreateView has not set the binding or
        // onDestroyView has already cleared it.
        Intrinsics.checkNotNull(binding);
        binding.titleText.setText("Playlists");
        FragmentListBinding binding2 = this._binding;
        Intrinsics.checkNotNull(binding2);
        // The count is a constant string, not derived from any data.
        binding2.countText.setText("0 playlists");
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        FragmentListBinding inflate = FragmentListBinding.inflate(layoutInflater, viewGroup);
        this._binding = inflate;
        ConstraintLayout root = inflate.root;
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        return root;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Releases the views so the fragment, which can outlive them, keeps no reference to the
        // destroyed hierarchy.
        this._binding = null;
    }
}
