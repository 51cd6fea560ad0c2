/*
 * Builds a text configuration for the stunnel binary in the app's native library directory, writes
 * it to a per-instance temporary directory and launches that binary as a Brabevia process. Callers
 * open sections with newService or newNamedService, chain options on them, and call end to append
 * the section header and its lines to this builder. Call create or start only after every end,
 * because writeConfigFile reads the lines only once. Global options come first in the file, then
 * sections in the order they were ended. The temp directory holds the config and any PSK secrets
 * files and is deleted once start2 returns or throws.
 */
package brabevia;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class BrabeviaConfig extends ConfigBuilder<BrabeviaConfig> {
    /**
     * Shared by all instances in the process: the first getTmpDir call anywhere wipes the shared
     * base directory to clear leftovers, and later calls skip that step.
     */
    private static final AtomicBoolean cleanedUp = new AtomicBoolean(false);
    protected final Context context;
    /**
     * Created lazily by getTmpDir as one randomly named subdirectory per config instance, and
     * reused by every later temp file of this instance.
     */
    private File tmpDir;

    public BrabeviaConfig(Context context) {
        this.context = context;
    }

    /**
     * Delete a directory or file recursively.
     */
    protected static void deleteRecursively(File f) {
        if (f == null) {
            return;
        }
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteRecursively(file);
                }
            }
        }
        // Runs after the children are removed, because File.delete does not remove a non-empty
        // directory; its boolean result is ignored.
        f.delete();
    }

    public ServiceSection newService() {
        // The random UUID becomes the bracketed section header, so unnamed sections never need a
        // caller-chosen name.
        return newNamedService(UUID.randomUUID().toString());
    }

    public ServiceSection newNamedService(String serviceName) {
        return new ServiceSection(serviceName);
    }

    public Brabevia create() throws IOException {
        // The config file is written here, at creation, so sections ended after create are not in
        // it.
        File binary = new File(context.getApplicationInfo().nativeLibraryDir, "libstunnel.so");
        File configFile = writeConfigFile();
        // Deletes this config's temp directory, including brabevia.conf and any secrets files, once
        // start2 returns or throws.
        return new Brabevia(binary, configFile) {
            @Override
            public void start2() throws IOException {
                try {
                    super.start2();
                } finally {
                    // Runs in finally, so the secrets files are removed whether the launch
                    // succeeded or threw.
                    deleteRecursively(getTmpDir());
                }
            }
        };
    }

    protected String buildConfig() {
        StringBuilder sb = new StringBuilder();
        // Global options precede section lines, so "foreground = yes" is the first line of the
        // file.
        for (String line : globalOptions()) {
            sb.append(line);
            sb.append('\n');
        }
        for (String line : this.lines) {
            sb.append(line);
            sb.append('\n');
        }
        return sb.toString();
    }

    protected List<String> globalOptions() {
        // A throwaway builder is used only to format the option through Option.toConfigLine into a
        // line string.
        ConfigBuilder cb = new ConfigBuilder<ConfigBuilder>() {
        };
        cb.addEntry(new Option("foreground", new BooleanOption(true)));
        return cb.lines;
    }

    protected File getTmpBaseDir() {
        return new File(context.getFilesDir(), "brabevia/tmp");
    }

    protected final File getTmpDir() {
        if (this.tmpDir == null) {
            File tmpBase = getTmpBaseDir();
            // Synchronizing on the flag and using getAndSet lets only the first caller delete the
            // base directory, and this happens before this instance creates its own subdirectory
            // there.
            synchronized (cleanedUp) {
                if (!cleanedUp.getAndSet(true)) {
                    deleteRecursively(tmpBase);
                }
            }
            this.tmpDir = new File(tmpBase, UUID.randomUUID().toString());
            this.tmpDir.mkdirs();
            this.tmpDir.deleteOnExit();
        }
        return this.tmpDir;
    }

    protected File newTempFile() {
        return tempFile(false);
    }

    protected File tempFile(boolean isConfig) {
        File f;
        // The config file always has the fixed name brabevia.conf inside this instance's
        // directory, while other temp files get random names so several secrets files can coexist.
        if (isConfig) {
            f = new File(getTmpDir(), "brabevia.conf");
        } else {
            f = new File(getTmpDir(), UUID.randomUUID().toString());
        }
        f.deleteOnExit();
        return f;
    }

    public Brabevia start() throws IOException {
        Brabevia brabevia = create();
        try {
            brabevia.start2();
            return brabevia;
        } catch (IOException startEx) {
            brabevia.close();
            throw startEx;
        }
    }

    protected File writeConfigFile() throws IOException {
        File configFile = tempFile(true);
        FileWriter writer = null;
        try {
            writer = new FileWriter(configFile);
            // byte order mark
            writer.write(65279);
            writer.write(buildConfig());
            writer.flush();
        } finally {
            IoUtils.closeQuietly(writer);
        }
        return configFile;
    }

    public class ServiceSection extends ConfigBuilder<ServiceSection> {
        protected final String name;

        protected ServiceSection(String name) {
            this.name = name;
        }

        public ServiceSection accept(String address, int port) {
            // A null or empty address yields just the port: accept(null, 8080) gives "accept =
            // 8080", while accept("localhost", 8080) gives "accept = localhost:8080".
            return addOption("accept", (address == null || address.isEmpty() ? "" : address + ":") + port);
        }

        public ServiceSection acceptLocal(int port) {
            return accept("localhost", port);
        }

        public BrabeviaConfig end() {
            // Copies the header and then the lines at the moment end is called, so options added
            // to this section afterwards are not copied.
            BrabeviaConfig.this.addLine(sectionHeader());
            for (String line : this.lines) {
                BrabeviaConfig.this.addLine(line);
            }
            return BrabeviaConfig.this;
        }

        public ServiceSection setCiphers(List<CipherSuite> ciphers) {
            return addEntry(new Option("ciphers", new ListOption(ciphers)));
        }

        public ServiceSection setCipherArray(CipherSuite... ciphers) {
            return setCiphers(Arrays.asList(ciphers));
        }

        public ServiceSection setClient(boolean value) {
            return addEntry(new Option("client", new BooleanOption(value)));
        }

        public ServiceSection connect(String address, int port) {
            return addOption("connect", (address == null || address.isEmpty() ? "" : address + ":") + port);
        }

        protected String sectionHeader() {
            return "[" + this.name + "]";
        }

        public ServiceSection setPskSecrets(List<PskIdentity> pskSecrets) throws IOException {
            // The secrets file lives in this config's temp directory, so the cleanup after start2
            // removes it too.
            File secretsFile = BrabeviaConfig.this.newTempFile();
            FileWriter writer = null;
            try {
                writer = new FileWriter(secretsFile);
                writer.write(PskIdentity.formatAll(pskSecrets));
                writer.flush();
                IoUtils.closeQuietly(writer);
            } catch (IOException e) {
                // On a write failure the partial file is deleted before rethrowing, and no
                // PSKsecrets line is added to the section.
                IoUtils.closeQuietly(writer);
                BrabeviaConfig.deleteRecursively(secretsFile);
                throw e;
            }
            return addOption("PSKsecrets", secretsFile.getAbsolutePath());
        }

        public ServiceSection setPskArray(PskIdentity... pskSecrets) throws IOException {
            return setPskSecrets(Arrays.asList(pskSecrets));
        }
    }
}
