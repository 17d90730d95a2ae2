package delegate;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelLazy;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.KClass;

/**
 * Two merged classes: the tab screens' lazy view model (made from its store, factory and extras
 * producers), and the views of fragment_songs.
 */
public final class ViewModelDelegate {
    private ViewModelLazy lazy;
    public ConstraintLayout root;
    public LinearLayout addPlaylistButton;
    public EditText searchInput;
    public ImageView searchButton;
    public RecyclerView recyclerView;
    public TextView selectedCount;

    public ViewModelDelegate(KClass viewModelClass, Function0 storeProducer, Function0 factoryProducer, Function0 extrasProducer) {
        this.lazy = new ViewModelLazy(viewModelClass, storeProducer, factoryProducer, extrasProducer);
    }

    public ViewModelDelegate(ConstraintLayout root, LinearLayout addPlaylistButton, EditText searchInput, ImageView searchButton,
            RecyclerView recyclerView, TextView selectedCount) {
        this.root = root;
        this.addPlaylistButton = addPlaylistButton;
        this.searchInput = searchInput;
        this.searchButton = searchButton;
        this.recyclerView = recyclerView;
        this.selectedCount = selectedCount;
    }

    public final Object getValue() {
        return lazy.getValue();
    }
}
