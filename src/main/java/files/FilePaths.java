package files;

/**
 * File name helpers.
 */
public final class FilePaths {
    private FilePaths() {
    }

    // Appends the extension, which includes its dot: "images/p-001" and ".jpg" give "images/p-001.jpg".
    public static String withExtension(String name, String extension) {
        return name + extension;
    }
}
