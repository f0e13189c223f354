import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper: Maven puts no AAR on a class path, so this copies the classes of every AAR's
 * classes.jar and libs/*.jar into a class folder. Usage: java AarClasses.java OUT_DIR AAR_PATHS
 */
public class AarClasses {
    public static void main(String[] args) throws IOException {
        Path out = Path.of(args[0]);
        // A missing second argument means no AARs, and the run does nothing.
        for (String aar : args.length > 1 ? args[1].split(File.pathSeparator) : new String[0]) {
            // Empty pieces, such as one left by a trailing separator, are skipped.
            if (aar.isEmpty()) {
                continue;
            }
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry jar : zip.stream().toList()) {
                    // The pattern only takes jars directly under libs/, not ones in deeper
                    // folders.
                    if (jar.getName().equals("classes.jar") || jar.getName().matches("libs/[^/]+\\.jar")) {
                        copyClasses(zip.getInputStream(jar).readAllBytes(), out);
                    }
                }
            }
        }
    }

    static void copyClasses(byte[] jar, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.getName().endsWith(".class")) {
                    Path target = out.resolve(e.getName());
                    Files.createDirectories(target.getParent());
                    // Copies the current entry until its end; a later AAR's class of the same name
                    // overwrites an earlier one.
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
