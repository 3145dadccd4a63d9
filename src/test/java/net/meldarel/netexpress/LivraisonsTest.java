/*
 * Each test starts a local delivery server, launches MainActivity as a logged-in courier and reads
 * the delivery list through AppDriver. Background loading is steered by replacing the AsyncTask
 * executor. Collecting the tasks holds the load, so the loading state can be seen, and running
 * them inline makes the load synchronous. The static position on Livraisons_fG is set per test and
 * cleared in stopServer, along with the server.
 */
package net.meldarel.netexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import deliveries.DeliveryServer;

import com.google.android.gms.maps.model.LatLng;

import net.meldarel.netexpress.ui.livraisons.Livraisons_fG;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The delivery list screen, and the rules its loading rests on. */
@RunWith(RobolectricTestRunner.class)
public class LivraisonsTest {

    private DeliveryServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
        // latLng is static and outlives the activity, so a position set by one test would
        // otherwise reach the next one, where distanceRules expects no position.
        Livraisons_fG.latLng = null;
    }

    /** Gives the list a read position, as the location client does on a device. */
    private static void positionAt(double lat, double lng) {
        Livraisons_fG.latLng = new LatLng(lat, lng);
        Livraisons_fG.user_lat = lat;
        Livraisons_fG.user_long = lng;
    }

    private ListView load(String codeCml, int aclAll) throws Exception {
        // Each call launches a new activity, which fetches the list from the server again.
        // clickOpensTheDeliveryAndMarksItRead relies on this to see the stored read mark.
        return AppDriver.waitForList(AppDriver.launch(server.url(), codeCml, aclAll));
    }

    /** A delivery of courier C1 at the given coordinates, as the server stores it. */
    private static JSONObject delivery(String code, String lat, String lng) throws Exception {
        JSONObject d = new JSONObject();
        for (String field : new String[]{"Id", "CodeClient", "DateRecpt_Livraison",
                "HeureRecpt_Livraison", "Commune_Liv", "Quartier_Liv", "Receveur_Liv", "Articles_Liv",
                "NbreColis_Liv", "ContactReceveur_Liv", "LivLu", "Delais_Liv", "Etat_Liv", "Alias"}) {
            // Every field gets its own name as value, so all fields are present;
            // jsonErrorKeepsTheRowsParsedBeforeIt removes one of them to break a row. The
            // coordinates are strings, which lets distanceRules pass empty and non-numeric values.
            d.put(field, field);
        }
        return d.put("CodeCml", "C1").put("Code_Livraison", code)
                .put("SaisieLat_Liv", lat).put("SaisieLong_Liv", lng);
    }

    @Test
    public void startShowsHeaderWhileLoadingDialogShows() throws Exception {
        server = DeliveryServer.withSampleData();
        List<Runnable> tasks = new ArrayList<>();
        // Background work is queued into tasks instead of run, so the load cannot finish and the
        // dialog must still be up when it is checked.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        MainActivity activity = AppDriver.launch(server.url(), "CML01", 0);
        assertEquals("Liste des livraisons à effectuer",
                ((TextView) activity.findViewById(R.id.t_livraisons)).getText().toString());
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Chargement des Livraisons ...",
                ((ShadowProgressDialog) shadowOf(dialog)).getMessage().toString());
        assertTrue(dialog.isShowing());
        // Running the held tasks lets the load complete; waitForList then idles the main looper
        // until the rows arrive.
        tasks.forEach(Runnable::run);
        assertEquals(3, AppDriver.waitForList(activity).getCount());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void turningTheScreenWhileLoadingShowsTheNewList() throws Exception {
        server = DeliveryServer.withSampleData();
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<MainActivity> screen = AppDriver.start(server.url(), "CML01", 0);
        // The activity is re-created while its load is still held, and the rows must land on the
        // new activity's list.
        screen.recreate();
        tasks.forEach(Runnable::run);
        assertEquals(3, AppDriver.waitForList(screen.get()).getCount());
    }

    @Test
    public void listShowsTheStoredUsersDeliveries() throws Exception {
        server = DeliveryServer.withSampleData();
        // The position lies on LIV-004, whose row is expected to show 0.00 Km.
        positionAt(5.2950, -3.9800);
        ListView list = load("CML02", 0);
        assertEquals(2, list.getCount());
        // Index 4 holds the distance and index 7 the read flag; the other tests read these
        // positions.
        assertEquals(Arrays.asList("LIV-004", "Marcory", "Zone 4", "Livrer à: Koffi Jean / 0708091011",
                "0.00 Km", "Delais: 72h", "1 téléviseur", "0", "En cours", "Standard"),
                AppDriver.rowTexts(list, 0));
        // At about 5.3° north, LIV-005's 0.01° of latitude is about 1.11 km and its 0.025° of
        // longitude about 2.77 km. The square root of the sum of their squares gives 2.98 Km.
        assertEquals("LIV-005", AppDriver.rowTexts(list, 1).get(0));
        // LIV-005 lies 0.01° north and 0.025° west of LIV-004.
        assertEquals("2.98 Km", AppDriver.rowTexts(list, 1).get(4));
    }

    @Test
    public void clickOpensTheDeliveryAndMarksItRead() throws Exception {
        server = DeliveryServer.withSampleData();
        // Runnable::run runs each background task at once on the submitting thread, so the loads
        // and the read mark finish synchronously.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = AppDriver.launch(server.url(), "CML02", 0);
        ListView list = AppDriver.waitForList(activity);
        // populateItems lays out the list, so getChildAt returns a real row view to click and
        // inspect.
        shadowOf(list).populateItems();
        View row = list.getChildAt(1);
        assertEquals("0", AppDriver.rowTexts(list, 1).get(7));
        // Row 1 is LIV-005, still unread (flag 0) before the click.
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LivraisonsMap.class.getName(), opened.getComponent().getClassName());
        assertEquals("LIV-005", opened.getStringExtra("Code_Livraison"));
        assertEquals("LIV-005", Robolectric.buildActivity(LivraisonsMap.class, opened).setup().get()
                .getTitle().toString());
        // The read flag's cell turns white right after the click, before any reload.
        assertEquals(Color.WHITE,
                ((ColorDrawable) row.findViewById(R.id.tv_Lu_NonLu).getBackground()).getColor());
        // A fresh load returns the LivLu change the server stored, so the flag now reads 1.
        assertEquals("1", AppDriver.rowTexts(load("CML02", 0), 1).get(7));
    }

    @Test
    public void serverReceivesCodeCmlAndAclAll() throws Exception {
        // This CodeCml holds a space, an ampersand and a non-ASCII letter. It matches delivery A
        // only if it is URL-encoded on the way out and decoded as UTF-8; a raw & would split the
        // parameter.
        server = new DeliveryServer(new JSONArray()
                .put(delivery("A", "1.0", "1.0").put("CodeCml", "Cml 1&é"))
                .put(delivery("B", "1.0", "1.0")));
        ListView own = load("Cml 1&é", 0);
        assertEquals(1, own.getCount());
        assertEquals("A", AppDriver.rowTexts(own, 0).get(0));
        // With ACL_All 1 the server returns every delivery, including B of courier C1.
        assertEquals(2, load("Cml 1&é", 1).getCount());
    }

    @Test
    public void noSuccessOrNoServerGivesNoRows() throws Exception {
        server = new DeliveryServer(new JSONArray().put(delivery("A", "1.0", "1.0")));
        // No delivery belongs to "nobody", so the server answers with success 0 and the list is
        // empty.
        assertEquals(0, load("nobody", 0).getCount());
        String url = server.url();
        // Once stopped, the port refuses connections; JSONParser then returns an empty JSONObject
        // and the list again has no rows. server is set to null so that stopServer does not stop
        // it a second time.
        server.stop();
        server = null;
        assertEquals(0, AppDriver.waitForList(AppDriver.launch(url, "C1", 0)).getCount());
    }

    @Test
    public void jsonErrorKeepsTheRowsParsedBeforeIt() throws Exception {
        JSONObject broken = delivery("B", "1.0", "1.0");
        // Without Alias, row B cannot be read; the test expects A to be kept and C, which comes
        // after B, to be dropped.
        broken.remove("Alias");
        server = new DeliveryServer(new JSONArray().put(delivery("A", "1.0", "1.0")).put(broken)
                .put(delivery("C", "1.0", "1.0")));
        ListView list = load("C1", 0);
        assertEquals(1, list.getCount());
        assertEquals("A", AppDriver.rowTexts(list, 0).get(0));
    }

    @Test
    public void distanceRules() throws Exception {
        server = new DeliveryServer(new JSONArray()
                .put(delivery("right", "0.0100", "-0.0200"))
                .put(delivery("swapped", "-0.0200", "0.0100"))
                .put(delivery("empty", "", "0.0100"))
                .put(delivery("integer", "1", "0"))
                .put(delivery("text", "n/a", "0.0100")));
        // No position has been read: a distance from 0,0 would be wrong, so none is shown.
        assertEquals("", AppDriver.rowTexts(load("C1", 0), 0).get(4));
        // From here the read position is 0,0, unlike the unset position of the load above.
        positionAt(0, 0);
        ListView list = load("C1", 0);
        // right is 0.01° north and 0.02° west of 0,0, about 1.11 km and 2.23 km, giving 2.49 Km;
        // swapped mirrors the offsets and gives the same distance. An empty or unreadable latitude
        // counts as 0, which leaves 0.01° of longitude, 1.11 Km. integer is one degree of latitude
        // near the equator, about 110.57 Km.
        assertEquals("2.49 Km", AppDriver.rowTexts(list, 0).get(4));
        assertEquals("2.49 Km", AppDriver.rowTexts(list, 1).get(4));
        assertEquals("1.11 Km", AppDriver.rowTexts(list, 2).get(4));
        assertEquals("110.57 Km", AppDriver.rowTexts(list, 3).get(4));
        assertEquals("1.11 Km", AppDriver.rowTexts(list, 4).get(4));
    }
}
