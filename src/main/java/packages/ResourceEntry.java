package packages;

/**
 * An installed image package: the folder that holds its files.
 */
public class ResourceEntry {
    public final String path;

    public ResourceEntry(String path) {
        this.path = path;
    }
}
