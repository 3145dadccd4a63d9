/*
 * Hosts the app's two screens as fragments in the activity's content view. onCreate puts the
 * delivery list there on a first start, and the options menu swaps in a new list or gallery
 * fragment through show(), which also sets the window title. Permission results that reach the
 * activity are passed on to whichever fragment fills the content view.
 */
package net.meldarel.netexpress;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import net.meldarel.netexpress.ui.gallery.GalleryFragment;
import net.meldarel.netexpress.ui.livraisons.Livraisons_fG;

/**
 * The launcher activity: shows the delivery list, or the gallery chosen from the options menu.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a re-creation, such as a screen turn, the fragment manager restores the shown
        // fragment itself, so a new one here would replace the restored one.
        if (savedInstanceState == null) {
            show(new Livraisons_fG(), R.string.menu_livraisons);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nav_livraisons) {
            show(new Livraisons_fG(), R.string.menu_livraisons);
        } else if (item.getItemId() == R.id.nav_gallery) {
            show(new GalleryFragment(), R.string.menu_gallery);
        } else {
            // Items this menu does not handle are left to the framework's own handling.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void show(Fragment fragment, int title) {
        setTitle(title);
        // The transaction uses replace, so the content view holds one fragment at a time;
        // onRequestPermissionsResult relies on this when it looks the fragment up by container id.
        // commit runs on a later pass of the main looper, not at once.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    /**
     * The fragments ask for permissions through this activity, so their results arrive here and
     * are handed on to the fragment on screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Gives the fragment now in the content view. It can be null before the first transaction
        // has run.
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
