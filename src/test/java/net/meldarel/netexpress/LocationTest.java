/*
 * Launches MainActivity with no server and checks the location side of its start: the settings
 * dialog when both location providers are off, the order of the permission requests, the location
 * client's failure toast and the foreground service's notification. Robolectric records permission
 * requests and service starts as intents on the shadow activity and application, and the tests
 * read these intents back.
 */
package net.meldarel.netexpress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import net.meldarel.netexpress.Services.LocationTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Location settings, permissions, the location client and the foreground service. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * These are the extras under which a permission request intent carries the requested names
     * and, in its result, the grant results; the test builds its reply with them.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private static AlertDialog settingsDialog() {
        // ProgressDialog is itself an AlertDialog, so the loading dialog is skipped by its type.
        // null means no settings dialog was shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!(dialog instanceof ProgressDialog)) return (AlertDialog) dialog;
        }
        return null;
    }

    @Test
    public void locationSettingsDialogWhenBothProvidersAreOff() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // With both the GPS and the network provider off, the app is expected to ask the user to
        // open the location settings.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity activity = AppDriver.launch(AppDriver.NO_SERVER, "CML01", 0);

        AlertDialog dialog = settingsDialog();
        assertEquals(activity.getString(R.string.gps_network_not_enabled),
                shadowOf(dialog).getMessage().toString());
        // Launching has already queued intents such as the permission request. Clearing them makes
        // the next started activity the one the button opens.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        // reset forgets the first launch's dialogs, so settingsDialog finds the second launch's
        // dialog; the providers are still off.
        ShadowDialog.reset();
        activity = AppDriver.launch(AppDriver.NO_SERVER, "CML01", 0);
        dialog = settingsDialog();
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // The negative button only dismisses the dialog; nothing is started.
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storageResultLeadsToTheFineLocationRequest() {
        MainActivity activity = AppDriver.launch(AppDriver.NO_SERVER, "CML01", 0);
        // Android shows one request at a time: the storage one, made first.
        Intent storage = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                storage.getStringArrayExtra(NAMES));

        // A denied result reaches MainActivity.onRequestPermissionsResult, which hands it to the
        // fragment. The fine location request must follow even after a denial.
        shadowOf(activity).receiveResult(storage, Activity.RESULT_OK, new Intent()
                .putExtra(NAMES, storage.getStringArrayExtra(NAMES))
                .putExtra(RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getNextStartedActivity().getStringArrayExtra(NAMES));
    }

    @Test
    public void locationClientFailsWithoutPlayServices() throws Exception {
        AppDriver.launch(AppDriver.NO_SERVER, "CML01", 0);
        // Under Robolectric the location client cannot connect, so its failure callback shows a
        // toast. The loop idles until that toast appears or ten seconds pass.
        AppDriver.idleUntil(() -> "onConnectionFailed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void foregroundServiceShowsItsText() {
        AppDriver.launch(AppDriver.NO_SERVER, "CML01", 0);
        // Launching starts LocationTracker with a text extra, and the service is then built from
        // that same intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationTracker.class.getName(), started.getComponent().getClassName());

        LocationTracker service = Robolectric.buildService(LocationTracker.class, started)
                .create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification's text is the inputExtra the app put in the start intent.
        assertEquals("Foreground Service Example in Android",
                notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
