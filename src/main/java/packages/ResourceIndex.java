package packages;

import java.util.HashMap;
import java.util.Map;

/**
 * The installed image packages by name.
 */
public class ResourceIndex {
    public final Map<String, ResourceEntry> entries = new HashMap<>();

    // Returns null when no package of that name is installed.
    public ResourceEntry find(String name) {
        return entries.get(name);
    }
}
