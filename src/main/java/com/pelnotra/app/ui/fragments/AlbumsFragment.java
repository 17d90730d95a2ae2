package com.pelnotra.app.ui.fragments;

import binding.ActivitySplashBinding;

import delegate.ViewModelDelegate;

import handlers.AlbumsClickListener;
import handlers.AlbumsObserverFactory;
import handlers.ObserverWrapper;

import viewmodel.LibraryViewModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import fragment.BaseFragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Fragment listing albums in a grid; the binding exists only between onCreateView and
 * onDestroyView, so view code must run inside that window.
 */
public final class AlbumsFragment extends BaseFragment {

    public final ViewModelDelegate viewModel;
    public ActivitySplashBinding _binding;

    public AlbumsFragment() {
        this.viewModel = new ViewModelDelegate(Reflection.getOrCreateKotlinClass(LibraryViewModel.class), new AlbumsClickListener(this, 0), new AlbumsClickListener(this, 2), new AlbumsClickListener(this, 1));
    }

    @Override
    public final void onViewCreated(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        ActivitySplashBinding binding = this._binding;
        // The binding is null before onCreateView and after onDestroyView, so this check fails
        // fast if the view is touched outside that span.
        Intrinsics.checkNotNull(binding);
        ((TextView) binding.titleText).setText("Albums");
        ActivitySplashBinding binding2 = this._binding;
        Intrinsics.checkNotNull(binding2);
        // Called only for its check that the fragment is attached; it throws if there is no
        // context, and the result is unused.
        requireContext();
        ((RecyclerView) binding2.recyclerView).setLayoutManager(new GridLayoutManager());
        ((LibraryViewModel) this.viewModel.getValue()).albums.observe(getViewLifecycleOwner(), new ObserverWrapper(0, new AlbumsObserverFactory(0, this)));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        ActivitySplashBinding inflate = ActivitySplashBinding.inflate(layoutInflater, viewGroup);
        this._binding = inflate;
        ConstraintLayout root = (ConstraintLayout) inflate.root;
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        return root;
    }

    @Override
    public final void onDestroyView() {
        this.called = true;
        // Clearing the binding drops references to the destroyed view hierarchy; later access
        // fails the null checks.
        this._binding = null;
    }
}
