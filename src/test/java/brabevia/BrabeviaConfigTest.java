/*
 * Robolectric tests of the tunnel builder. One test carries bytes through a real client and server
 * pair, one checks the exact config text written, one checks that the temporary folder is gone
 * after start, and one checks that start throws IOException when libstunnel.so is absent. The
 * tunnel tests first call LoopbackHost.linkStunnel, which points the app's native library folder
 * at a host stunnel.
 */
package brabevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BrabeviaConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void testClientAndServerTunnelCarryBytes() throws Exception {
        // This must come before any start, because it places libstunnel.so in nativeLibraryDir.
        LoopbackHost.linkStunnel(context);
        try (ServerSocket echo = LoopbackHost.echoServer()) {
            // The server tunnel listens here and forwards to the echo server.
            int serverPort = LoopbackHost.freePort();
            Brabevia server = LoopbackHost.startServer(context, serverPort, echo.getLocalPort());
            int localPort = LoopbackHost.freePort();
            // The client uses the same identity and key as the server; with different ones the PSK
            // handshake cannot succeed.
            Brabevia client = new BrabeviaConfig(context).newService()
                    .setClient(true)
                    .acceptLocal(localPort)
                    .connect("127.0.0.1", serverPort)
                    .setCipherArray(CipherSuite.PSK)
                    .setPskArray(new PskIdentity(LoopbackHost.PSK_IDENTITY, LoopbackHost.PSK_KEY))
                    .end()
                    .start();

            // The line travels client, server, echo and back again unchanged.
            assertEquals("hello through stunnel", LoopbackHost.exchange(localPort, "hello through stunnel"));
            // Both tunnels log each connection to stderr: far more than a pipe holds, still served.
            for (int i = 0; i < 500; i++) {
                assertEquals("again " + i, LoopbackHost.exchange(localPort, "again " + i));
            }

            // Each close must stop its listener; closedSoon then expects the connection to be
            // refused within five seconds.
            client.close();
            server.close();
            assertTrue(LoopbackHost.closedSoon(localPort));
            assertTrue(LoopbackHost.closedSoon(serverPort));
        }
    }

    @Test
    public void testConfigText() throws Exception {
        // A null host and an empty host both write a bare port. Sections appear in the order
        // newNamedService was called.
        BrabeviaConfig config = new BrabeviaConfig(context).newNamedService("one")
                .accept(null, 8080)
                .accept("", 8081)
                .setClient(false)
                .setCipherArray(CipherSuite.PSK_AES128_CBC_SHA, CipherSuite.PSK)
                .setPskArray(new PskIdentity("a", "key-a"), new PskIdentity("b", "key-b"))
                .end()
                .newNamedService("two")
                .setClient(true)
                .end();

        // The file is split on \n, giving one array entry per written line.
        String[] lines = new String(Files.readAllBytes(config.writeConfigFile().toPath()), StandardCharsets.UTF_8).split("\n");

        // The file opens with a byte order mark, followed by the global foreground line.
        assertEquals("\uFEFFforeground = yes", lines[0]);
        // Ciphers are joined with ':' in the given order, and client false writes no.
        assertArrayEquals(new String[] {"[one]", "accept = 8080", "accept = 8081", "client = no", "ciphers = PSK-AES128-CBC-SHA:PSK"},
                Arrays.copyOfRange(lines, 1, 6));
        // The PSK secrets go to a separate file. "PSKsecrets = " is 10 + 3 = 13 characters long,
        // so substring(13) is that file's path.
        assertTrue(lines[6].startsWith("PSKsecrets = "));
        // One identity:key per line, with no trailing newline.
        assertEquals("a:key-a\nb:key-b", new String(Files.readAllBytes(Paths.get(lines[6].substring(13))), StandardCharsets.UTF_8));
        // A service with only client set writes just its header and client = yes.
        assertArrayEquals(new String[] {"[two]", "client = yes"}, Arrays.copyOfRange(lines, 7, 9));
    }

    @Test
    public void testTempFolderGoneOnceStarted() throws Exception {
        LoopbackHost.linkStunnel(context);
        // Nothing listens on the connect port; the test needs only a config that can start.
        BrabeviaConfig config = new BrabeviaConfig(context).newService()
                .acceptLocal(LoopbackHost.freePort())
                .connect("127.0.0.1", LoopbackHost.freePort())
                .end();
        // create() writes brabevia.conf into the temporary folder without starting anything.
        Brabevia brabevia = config.create();
        assertTrue(new File(config.getTmpDir(), "brabevia.conf").isFile());

        // Once start2 and close have returned, the folder must be gone.
        brabevia.start2();
        brabevia.close();

        assertFalse(config.getTmpDir().exists());
    }

    @Test
    public void testStartRethrowsWhenBinaryCannotStart() throws Exception {
        // An empty library folder leaves no libstunnel.so to run.
        context.getApplicationInfo().nativeLibraryDir = Files.createTempDirectory("empty").toString();
        BrabeviaConfig config = new BrabeviaConfig(context).newService().acceptLocal(LoopbackHost.freePort()).end();
        try {
            // start() must throw rather than return a service.
            config.start();
            fail("no libstunnel.so, no start");
        } catch (IOException expected) {
        }
        // The temporary folder is removed on the failure path too.
        assertFalse(config.getTmpDir().exists());
    }
}
