package packages;

import android.content.Context;

import java.io.File;

/**
 * Finds the image packages installed for an app: one folder each under files/packages, laid out
 * as images/&lt;name&gt;-NNN.jpg or .dat.
 */
public final class PackageContexts {
    private PackageContexts() {
    }

    public static ResourceIndex from(Context context) {
        ResourceIndex index = new ResourceIndex();
        File[] folders = new File(context.getFilesDir(), "packages").listFiles(File::isDirectory);
        if (folders != null) {
            for (File folder : folders) {
                index.entries.put(folder.getName(), new ResourceEntry(folder.getPath()));
            }
        }
        return index;
    }
}
