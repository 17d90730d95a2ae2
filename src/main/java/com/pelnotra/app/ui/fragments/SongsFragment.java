/*
 * Shows the song list with search and selection. onCreateView inflates fragment_songs and binds
 * its views by hand, failing at once if any required view is absent. onViewCreated installs a
 * SongsAdapter in the recycler view and observes the songs, filteredSongs and selectedSongs
 * LiveData of a LibraryViewModel, each through its own SongsItemHandler. It also attaches a
 * SearchTextWatcher and a SearchClickListener to the search controls. The binding and adapter are
 * held only from view creation until onDestroyView.
 */
package com.pelnotra.app.ui.fragments;

import com.pelnotra.app.R;

import delegate.FragmentSongsBinding;

import observers.LiveDataObserver;

import adapters.SongsAdapter;

import handlers.SearchClickListener;
import handlers.SearchTextWatcher;
import handlers.SongsItemHandler;
import handlers.ActivityViewModelProducer;

import viewmodel.LibraryViewModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelLazy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

public final class SongsFragment extends Fragment {

    public final ViewModelLazy viewModel;
    public FragmentSongsBinding _binding;
    public SongsAdapter songsAdapter;

    public SongsFragment() {
        // ViewModelLazy creates the LibraryViewModel on first getValue and reuses it; producers 0,
        // 2 and 1 supply the store, the factory and the creation extras, in that order.
        this.viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(LibraryViewModel.class), new ActivityViewModelProducer(this, 0), new ActivityViewModelProducer(this, 2), new ActivityViewModelProducer(this, 1));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Created before any observer is registered below, so it is already set when the LiveData
        // sources start delivering values.
        this.songsAdapter = new SongsAdapter(new SongsItemHandler(this, 3));
        FragmentSongsBinding binding = this._binding;
        Intrinsics.checkNotNull(binding);
        requireContext();
        RecyclerView recyclerView = binding.recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(1));
        SongsAdapter adapter = this.songsAdapter;
        // Lateinit-style guard: a null adapter raises UninitializedPropertyAccessException naming
        // songsAdapter rather than a bare NullPointerException.
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("songsAdapter");
            throw null;
        }
        recyclerView.setAdapter(adapter);
        // Tells the RecyclerView that adapter changes do not alter its own size, letting it skip
        // full layout requests on item updates.
        recyclerView.setHasFixedSize(true);
        LibraryViewModel libraryViewModel = (LibraryViewModel) this.viewModel.getValue();
        // All three observers share the view lifecycle owner, so they are removed when the view is
        // destroyed and each new view registers its own set.
        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
        libraryViewModel.songs.observe(lifecycleOwner, new LiveDataObserver(2, new SongsItemHandler(this, 0)));
        libraryViewModel.filteredSongs.observe(lifecycleOwner, new LiveDataObserver(2, new SongsItemHandler(this, 1)));
        libraryViewModel.selectedSongs.observe(lifecycleOwner, new LiveDataObserver(2, new SongsItemHandler(this, 2)));
        FragmentSongsBinding binding2 = this._binding;
        Intrinsics.checkNotNull(binding2);
        binding2.searchInput.addTextChangedListener(new SearchTextWatcher(this));
        FragmentSongsBinding binding3 = this._binding;
        Intrinsics.checkNotNull(binding3);
        binding3.searchButton.setOnClickListener(new SearchClickListener(0, this));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View inflate = layoutInflater.inflate(R.layout.fragment_songs, viewGroup, false);
        // id of the view being looked up, reported if it is missing
        int id = R.id.addPlaylistButton;
        // Lookups run in a fixed order and the first null stops the chain with id still naming
        // that view; for example, if searchButton is absent, id is R.id.searchButton when control
        // reaches the throw.
        LinearLayout addPlaylistButton = (LinearLayout) ViewBindings.findChildViewById(inflate, R.id.addPlaylistButton);
        if (addPlaylistButton != null) {
            id = R.id.searchInput;
            EditText searchInput = (EditText) ViewBindings.findChildViewById(inflate, R.id.searchInput);
            if (searchInput != null) {
                id = R.id.searchButton;
                ImageView searchButton = (ImageView) ViewBindings.findChildViewById(inflate, R.id.searchButton);
                if (searchButton != null) {
                    id = R.id.recyclerView;
                    RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(inflate, R.id.recyclerView);
                    if (recyclerView != null) {
                        id = R.id.topCard;
                        // topCard and selectAll must exist in the layout, but they are only
                        // checked and not kept in the binding.
                        if (((CardView) ViewBindings.findChildViewById(inflate, R.id.topCard)) != null) {
                            id = R.id.selectAll;
                            if (((TextView) ViewBindings.findChildViewById(inflate, R.id.selectAll)) != null) {
                                id = R.id.selectedCount;
                                TextView textView = (TextView) ViewBindings.findChildViewById(inflate, R.id.selectedCount);
                                if (textView != null) {
                                    ConstraintLayout root = (ConstraintLayout) inflate;
                                    // The binding keeps the root plus five children:
                                    // addPlaylistButton, searchInput, searchButton, recyclerView
                                    // and selectedCount.
                                    this._binding = new FragmentSongsBinding(root, addPlaylistButton, searchInput, searchButton, recyclerView, textView);
                                    Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
                                    return root;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup above returned null; getResourceName turns the numeric id
        // into its package:type/entry name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding and the adapter releases the destroyed views; a new adapter is made
        // on the next onViewCreated.
        this._binding = null;
        this.songsAdapter = null;
    }
}
