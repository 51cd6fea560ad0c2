/*
 * Produces one "key = value" config line.
 */
package brabevia;

public class Option<T> {
    protected final String key;
    protected final T value;

    public Option(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String toConfigLine() {
        String valueString;
        // A ConfigValue formats itself, e.g. BooleanOption true gives "key = yes". A null value
        // throws NullPointerException at toString.
        if (this.value instanceof ConfigValue) {
            valueString = ((ConfigValue) this.value).toConfigString();
        } else {
            valueString = this.value.toString();
        }
        return this.key + " = " + valueString;
    }
}
