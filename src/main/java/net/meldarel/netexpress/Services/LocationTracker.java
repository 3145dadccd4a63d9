/*
 * Runs as a foreground service whose only work is to post its notification. Each start command
 * makes sure the notification channel exists, then promotes the service with a low-importance
 * notification that carries the start intent's text.
 */
package net.meldarel.netexpress.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import net.meldarel.netexpress.R;

/**
 * Foreground service that keeps the app, and so its location updates, alive. Its notification
 * shows the "inputExtra" text it was started with.
 */
public class LocationTracker extends Service {

    private static final String CHANNEL_ID = "LocationTracker";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Channels exist only from Android 8.0 on. Creating an existing id again only updates its
        // name, so every start can make this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(intent.getStringExtra("inputExtra"))
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .build());
        // START_NOT_STICKY: a killed service is not restarted until it is started again, so
        // onStartCommand never receives a null intent here.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; clients can only start the service.
        return null;
    }
}
