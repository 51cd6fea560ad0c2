/*
 * Accumulates formatted config lines; each add method returns this cast to T so subclasses naming
 * themselves as T can chain calls.
 */
package brabevia;

import java.util.ArrayList;
import java.util.List;

public abstract class ConfigBuilder<T extends ConfigBuilder> {
    protected final List<String> lines = new ArrayList<>();

    ConfigBuilder() {
    }

    protected T addLine(String line) {
        this.lines.add(line);
        return (T) this;
    }

    public T addOption(String key, String value) {
        return addEntry(new Option(key, value));
    }

    public T addEntry(Option option) {
        return addLine(option.toConfigLine());
    }
}
