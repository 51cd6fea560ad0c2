/*
 * Formats a boolean config value as "yes" or "no".
 */
package brabevia;

public class BooleanOption implements ConfigValue {
    protected final boolean value;

    BooleanOption(boolean value) {
        this.value = value;
    }

    @Override
    public String toConfigString() {
        return this.value ? "yes" : "no";
    }
}
