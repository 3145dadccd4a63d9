package net.meldarel.netexpress;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts MainActivity as a device that has logged in does, and reads what it shows. */
public final class AppDriver {

    /** An address where no server runs: the list loads empty, for tests that need no rows. */
    public static final String NO_SERVER = "http://127.0.0.1:9";

    private AppDriver() {
    }

    public static MainActivity launch(String serverUrl, String codeCml, int aclAll) {
        return start(serverUrl, codeCml, aclAll).get();
    }

    public static ActivityController<MainActivity> start(String serverUrl, String codeCml, int aclAll) {
        PrefManager prefs = PrefManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.userLogin(new User(codeCml, aclAll));
        prefs.setServerUrl(serverUrl);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits until the delivery list on screen has its rows, and returns it. */
    public static ListView waitForList(FragmentActivity activity) throws InterruptedException {
        ListFragment fragment = (ListFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        idleUntil(() -> fragment.getListAdapter() != null);
        return fragment.getListView();
    }

    /** The texts a row shows, in layout order. */
    public static List<String> rowTexts(ListView list, int position) {
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            texts.add(((TextView) row.getChildAt(i)).getText().toString());
        }
        return texts;
    }
}
