/*
 * Shows the artists tab: the shared list layout is inflated and titled, and its recycler view gets
 * a linear layout manager. The artists LiveData of a LibraryViewModel is observed, and each update
 * goes to a TabListHandler tagged 1 inside an ObserverWrapper tagged 1. onCreateView must run
 * before onViewCreated, which reads the binding, and onDestroyView ends that use.
 */
package com.pelnotra.app.ui.fragments;

import binding.FragmentListBinding;

import androidx.lifecycle.ViewModelLazy;

import handlers.ArtistsViewModelProducer;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class ArtistsFragment extends Fragment {

    public final ViewModelLazy viewModel;
    public FragmentListBinding _binding;

    public ArtistsFragment() {
        // ViewModelLazy creates the LibraryViewModel on first getValue and caches it; producer 0
        // gives the store, producer 2 the factory and producer 1 the creation extras, following
        // the constructor's argument order.
        this.viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(LibraryViewModel.class), new ArtistsViewModelProducer(this, 0), new ArtistsViewModelProducer(this, 2), new ArtistsViewModelProducer(this, 1));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        FragmentListBinding binding = this._binding;
        // Fails with NullPointerException if the binding is null, meaning onCreateView has not run
        // or onDestroyView already has.
        Intrinsics.checkNotNull(binding);
        binding.titleText.setText("Artists");
        FragmentListBinding binding2 = this._binding;
        Intrinsics.checkNotNull(binding2);
        requireContext();
        // The following observe call is bound to the view lifecycle owner, so the observer is
        // detached at view destruction and a recreated view registers a fresh one.
        binding2.recyclerView.setLayoutManager(new LinearLayoutManager(1));
        ((LibraryViewModel) this.viewModel.getValue()).artists.observe(getViewLifecycleOwner(), new ObserverWrapper(1, new TabListHandler(1, this)));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        FragmentListBinding inflate = FragmentListBinding.inflate(layoutInflater, viewGroup);
        // Stored for onViewCreated, which sets the title and layout manager through it.
        this._binding = inflate;
        ConstraintLayout root = inflate.root;
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        return root;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clears the reference so the destroyed view tree is not held by a fragment that may live
        // on without a view.
        this._binding = null;
    }
}
