/*
 * Lets a value supply its own config-file text representation.
 */
package brabevia;

public interface ConfigValue {
    String toConfigString();
}
