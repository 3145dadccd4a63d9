/*
 * Builds the gallery view and binds its text view to GalleryViewModel's LiveData, so the text
 * follows each value the model holds while the view exists.
 */
package net.meldarel.netexpress.ui.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import net.meldarel.netexpress.R;

/**
 * The gallery screen: shows GalleryViewModel's text.
 */
public class GalleryFragment extends Fragment {

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // of(this) scopes the model to this fragment, so the same instance comes back after a
        // configuration change.
        GalleryViewModel galleryViewModel = ViewModelProviders.of(this).get(GalleryViewModel.class);
        View root = inflater.inflate(R.layout.fg_gallery, container, false);
        final TextView textView = root.findViewById(R.id.text_gallery);
        // The view's lifecycle owner stops delivery when the view is destroyed, so no value is
        // written into a dead text view while the fragment lives on.
        galleryViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                textView.setText(s);
            }
        });
        return root;
    }
}
