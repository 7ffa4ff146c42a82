/*
 * Streams one audio URL from a foreground service. onStartCommand posts a low-importance
 * notification, enters the foreground, then prepares the player asynchronously. Playback starts
 * once preparation ends, and the service stops itself when playback completes or setup throws
 * IOException. onDestroy releases the player.
 */
package activate.apphere.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the reminder sound at the "URL" extra as a foreground service, and stops when it ends.
 */
public class AudioPlayingService extends Service {

    private static final String CHANNEL_ID = "emi_reminder_sound";
    private MediaPlayer mediaPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // The channel is created on every start, and recreating an existing channel with the same
        // id leaves it unchanged.
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "EMI reminder", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle("EMI reminder")
                .build();
        // The service enters the foreground before the player is set up, and uses id 1 because a
        // foreground notification id must not be 0.
        startForeground(1, notification);
        try {
            mediaPlayer = new MediaPlayer();
            // Reads the "URL" extra; only an IOException from setup is caught below.
            mediaPlayer.setDataSource(intent.getStringExtra("URL"));
            // prepareAsync returns at once, so start runs only from this listener after
            // preparation finishes.
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            // Stopping leads to onDestroy, which releases the player.
            mediaPlayer.setOnCompletionListener(mp -> stopSelf());
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            stopSelf();
        }
        // The service is not restarted after being killed, so a restart never hands onStartCommand
        // a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // mediaPlayer is null when onStartCommand never ran.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
