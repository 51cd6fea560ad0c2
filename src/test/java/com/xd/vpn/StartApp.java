/*
 * Runs the whole app once with a server tunnel, every ad unit id and app-open ads set. It
 * connects, exchanges a line and disconnects, printing the log, the button state and the echo to
 * standard output instead of asserting them.
 */
package com.xd.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Button;

import androidx.startup.InitializationProvider;

import net.foxvpn.com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;

import brabevia.Brabevia;
import brabevia.LoopbackHost;

/**
 * Starts the app under Robolectric, its host here: mvn -B test -Dtest=StartApp. Only the host's
 * part is done here; a PSK server tunnel in front of a loopback echo server stands for the VPN server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Sends the app's Log output to standard output.
        ShadowLog.stream = System.out;
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Must happen before either tunnel starts.
        LoopbackHost.linkStunnel(app);
        // Set up before onCreate so the app-open flow receives foreground events.
        Robolectric.setupContentProvider(InitializationProvider.class, "net.foxvpn.com.androidx-startup");
        try (ServerSocket echo = LoopbackHost.echoServer()) {
            int serverPort = LoopbackHost.freePort();
            Brabevia server = LoopbackHost.startServer(app, serverPort, echo.getLocalPort());
            int localPort = LoopbackHost.freePort();
            app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                    .putString("ServerHost", "127.0.0.1")
                    .putInt("ServerPort", serverPort)
                    .putInt("LocalPort", localPort)
                    .putString("PskIdentity", LoopbackHost.PSK_IDENTITY)
                    .putString("PskKey", LoopbackHost.PSK_KEY)
                    .putBoolean("Enable_AdmobOpenApp", true)
                    .putString("AppOpenUnitId", "app-open-unit")
                    .putString("InterstitialUnitId", "interstitial-unit")
                    .putString("BannerUnitId", "banner-unit")
                    .commit();
            // Runs again to read the app-open settings written above.
            app.onCreate();

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Idling delivers the posted ad loads.
            shadowOf(Looper.getMainLooper()).idle();
            Button button = activity.findViewById(R.id.Connection_VPN_Manager);
            button.performClick();
            // Waits until the tunnel thread hands control back.
            MainActivityTest.awaitEnabled(button);
            System.out.println("control: \"" + button.getText() + "\", enabled " + button.isEnabled() + ", alpha " + button.getAlpha());
            System.out.println("echo through localhost:" + localPort + ": " + LoopbackHost.exchange(localPort, "hello"));

            button.performClick();
            // Runs any UI work posted by the disconnect before printing.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("control: \"" + button.getText() + "\"");
            // Closed inside the try, so the echo server closes after it.
            server.close();
        }
    }
}
