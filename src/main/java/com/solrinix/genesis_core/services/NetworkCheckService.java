/*
 * Runs a reachability check in the background for as long as the service is started. A single
 * scheduled thread opens a TCP connection to the current profile's database host and port and
 * broadcasts the result to this app's package. Activities start the service and listen for the
 * broadcast, and stopping the service shuts the thread down.
 */
package com.solrinix.genesis_core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.model.Profile;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * While started, checks every few seconds whether the current profile's server can be reached, and
 * broadcasts "network_status" with the boolean "server_reachable".
 */
public class NetworkCheckService extends Service {
    private ScheduledExecutorService checker;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start requests, such as one on every resume, reuse the running schedule instead
        // of adding another.
        if (checker == null) {
            checker = Executors.newSingleThreadScheduledExecutor();
            // The first check runs at once. Each later one starts 10 seconds after the previous
            // one ends, so a slow 3-second connect delays the next check instead of overlapping
            // it.
            checker.scheduleWithFixedDelay(() -> sendBroadcast(new Intent("network_status")
                    .setPackage(getPackageName()).putExtra("server_reachable", isServerReachable())), 0, 10, TimeUnit.SECONDS);
        }
        return START_STICKY;
    }

    private boolean isServerReachable() {
        Profile profile = GLOBAL_SESSION.CurrentProfile;
        // No profile counts as unreachable, and so does any failed or timed-out connect.
        if (profile == null) return false;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(profile.DB_HOST, profile.DB_PORT), 3000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        if (checker != null) checker.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
