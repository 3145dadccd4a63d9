/*
 * Drives the options menu of a launched MainActivity. It checks that each choice shows its
 * fragment's text and sets the window title.
 */
package net.meldarel.netexpress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The options menu switches between the delivery list and the gallery. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private static String text(MainActivity activity, int id) {
        // Fragment commits and LiveData delivery happen on later passes of the main looper, so the
        // looper is idled before the view is read.
        shadowOf(activity.getMainLooper()).idle();
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void menuSwitchesToTheGalleryAndBack() {
        // NO_SERVER keeps the list empty; only the menu matters here.
        MainActivity activity = AppDriver.launch(AppDriver.NO_SERVER, "CML01", 0);
        shadowOf(activity).clickMenuItem(R.id.nav_gallery);
        assertEquals("This is gallery fragment", text(activity, R.id.text_gallery));
        assertEquals("Galerie", activity.getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.nav_livraisons);
        assertEquals("Liste des livraisons à effectuer", text(activity, R.id.t_livraisons));
        assertEquals("Livraisons", activity.getTitle().toString());
    }
}
