/*
 * Renders a list as its items joined by ':', e.g. [A, B] gives "A:B" and an empty list gives "".
 */
package brabevia;

import java.util.List;

public class ListOption<T> implements ConfigValue {
    protected List<T> items;

    public ListOption(List<T> list) {
        this.items = list;
    }

    @Override
    public String toConfigString() {
        StringBuilder sb = new StringBuilder();
        for (T item : this.items) {
            if (sb.length() > 0) {
                sb.append(":");
            }
            // Items that are ConfigValues format themselves; anything else falls back to toString.
            sb.append(item instanceof ConfigValue ? ((ConfigValue) item).toConfigString() : item.toString());
        }
        return sb.toString();
    }
}
