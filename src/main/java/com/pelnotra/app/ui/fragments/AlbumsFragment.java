/*
 * Shows the albums tab: it inflates a shared list layout, titles it, gives its recycler view a
 * grid layout and observes the albums LiveData of a LibraryViewModel. Each update goes to a
 * TabListHandler tagged 0, wrapped in an ObserverWrapper tagged 0. The view binding exists only
 * from onCreateView, which sets it, until onDestroyView, which clears it, so onViewCreated must
 * run in between.
 */
package com.pelnotra.app.ui.fragments;

import binding.FragmentListBinding;

import androidx.lifecycle.ViewModelLazy;

import handlers.AlbumsViewModelProducer;
import handlers.TabListHandler;
import handlers.ObserverWrapper;

import viewmodel.LibraryViewModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import androidx.fragment.app.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class AlbumsFragment extends Fragment {

    public final ViewModelLazy viewModel;
    public FragmentListBinding _binding;

    public AlbumsFragment() {
        // ViewModelLazy builds the LibraryViewModel on the first getValue call and reuses it
        // afterwards; by the constructor's parameter order, producer 0 supplies the store,
        // producer 2 the factory and producer 1 the creation extras.
        this.viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(LibraryViewModel.class), new AlbumsViewModelProducer(this, 0), new AlbumsViewModelProducer(this, 2), new AlbumsViewModelProducer(this, 1));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        FragmentListBinding binding = this._binding;
        // Throws NullPointerException if the view was never created or is already destroyed, since
        // _binding is null outside that span.
        Intrinsics.checkNotNull(binding);
        binding.titleText.setText("Albums");
        FragmentListBinding binding2 = this._binding;
        Intrinsics.checkNotNull(binding2);
        requireContext();
        // The observer registered next uses the view's lifecycle owner, so it is removed when the
        // view is destroyed and never runs after the binding has been cleared.
        binding2.recyclerView.setLayoutManager(new GridLayoutManager());
        ((LibraryViewModel) this.viewModel.getValue()).albums.observe(getViewLifecycleOwner(), new ObserverWrapper(0, new TabListHandler(0, this)));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        FragmentListBinding inflate = FragmentListBinding.inflate(layoutInflater, viewGroup);
        // Kept so onViewCreated can reach titleText and recyclerView; the root ConstraintLayout
        // becomes the fragment's view.
        this._binding = inflate;
        ConstraintLayout root = inflate.root;
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        return root;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its views, for example on the back stack, so dropping the
        // binding lets the destroyed hierarchy be collected.
        this._binding = null;
    }
}
