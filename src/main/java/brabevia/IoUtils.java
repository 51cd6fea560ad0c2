package brabevia;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {
    /**
     * A null closeable is skipped and an IOException from close() is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignore) {
        }
    }
}
