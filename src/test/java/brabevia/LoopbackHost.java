package brabevia;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The host's part of a tunnel run: Debian's stunnel4 as the app's libstunnel.so, a loopback echo
 * server and a PSK server tunnel in front of it.
 */
public class LoopbackHost {
    public static final String PSK_IDENTITY = "client";
    public static final String PSK_KEY = "a-psk-key-of-24-chars!!!";

    public static void linkStunnel(Context context) throws IOException {
        Path dir = Files.createTempDirectory("lib");
        Files.createSymbolicLink(dir.resolve("libstunnel.so"), Paths.get("/usr/bin/stunnel4"));
        context.getApplicationInfo().nativeLibraryDir = dir.toString();
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Echoes every connection back to itself until the socket is closed.
     */
    public static ServerSocket echoServer() throws IOException {
        ServerSocket server = new ServerSocket(0);
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    new Thread(() -> {
                        try (Socket s = socket) {
                            s.getInputStream().transferTo(s.getOutputStream());
                        } catch (IOException ignore) {
                        }
                    }).start();
                }
            } catch (IOException closed) {
            }
        });
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public static Brabevia startServer(Context context, int port, int echoPort) throws IOException {
        return new BrabeviaConfig(context).newService()
                .accept("127.0.0.1", port)
                .connect("127.0.0.1", echoPort)
                .setCipherArray(CipherSuite.PSK)
                .setPskArray(new PskIdentity(PSK_IDENTITY, PSK_KEY))
                .end()
                .start();
    }

    /**
     * Sends one line through localhost:port and returns the line that comes back.
     */
    public static String exchange(int port, String line) throws IOException {
        try (Socket socket = new Socket("localhost", port)) {
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
        }
    }

    /**
     * Waits up to five seconds for nothing to listen on localhost:port any more.
     */
    public static boolean closedSoon(int port) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            try (Socket ignore = new Socket("localhost", port)) {
                Thread.sleep(100);
            } catch (IOException refused) {
                return true;
            }
        }
        return false;
    }
}
