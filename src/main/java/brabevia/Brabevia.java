package brabevia;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class Brabevia implements Closeable {
    private Process process;
    protected final File binary;
    protected final File configFile;

    public Brabevia(File binary, File configFile) {
        this.binary = binary;
        this.configFile = configFile;
    }

    @Override
    public void close() {
        // The field is copied to a local so the null check and destroy() use the same reference.
        // Calling this before start2 does nothing.
        Process process = this.process;
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * Blocks reading stderr until a line containing "Configuration successful" or end of stream.
     * Both cases return without an exception; after success a daemon thread reads the rest.
     */
    public void start2() throws IOException {
        process = new ProcessBuilder(binary.getAbsolutePath(), configFile.getAbsolutePath()).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                return;
            }
            if (line.contains("Configuration successful")) {
                // stunnel keeps logging to stderr; the rest is read and dropped so that a full pipe
                // never blocks it.
                Thread drain = new Thread(() -> {
                    try {
                        while (reader.readLine() != null) {
                        }
                    } catch (IOException ignore) {
                    }
                });
                drain.setDaemon(true);
                drain.start();
                return;
            }
        }
    }
}
