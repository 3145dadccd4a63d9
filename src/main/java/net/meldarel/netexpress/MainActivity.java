package net.meldarel.netexpress;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import net.meldarel.netexpress.ui.livraisons.Livraisons_fG;

/**
 * The launcher activity: shows the delivery list.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new Livraisons_fG())
                    .commit();
        }
    }
}
