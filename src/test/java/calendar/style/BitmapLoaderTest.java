/*
 * Robolectric tests of BitmapLoader's image loading. They cover AES-encrypted .dat files of a
 * package installed under the files directory, and JPEGs bundled in the Demo assets. They also
 * check that missing images give null, how resolveFilePath joins package folders with file paths,
 * and that package descriptions can be read.
 */
package calendar.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import packages.ResourceEntry;
import packages.ResourceIndex;
import util.CipherKeys;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The raw bytes of the bundled Demo image, used as plaintext for the encrypted copy.
     */
    private byte[] demoImage() throws Exception {
        try (InputStream in = context.getAssets().open("packages/Demo/images/Demo-001.jpg")) {
            return in.readAllBytes();
        }
    }

    @Test
    public void loadsAnEncryptedImageOfAnInstalledPackage() throws Exception {
        // Builds the packages/<name>/images layout that PackageContexts scans in the files
        // directory.
        File images = new File(context.getFilesDir(), "packages/Pkg/images");
        images.mkdirs();
        Cipher cipher = Cipher.getInstance("AES");
        // Encrypts with CipherKeys.IMAGE_KEY, the key the loader must decrypt with.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CipherKeys.IMAGE_KEY, "AES"));
        // The name is the package name, a hyphen and the image number in three digits, matching
        // load's arguments: package Pkg, image 2.
        Files.write(new File(images, "Pkg-002.dat").toPath(), cipher.doFinal(demoImage()));

        Bitmap bitmap = BitmapLoader.getInstance().load(context, 2, "images", true, "Pkg");

        // The decoded size must equal the Demo image's, so the bytes survived encryption and
        // decryption intact.
        assertEquals(240, bitmap.getWidth());
        assertEquals(320, bitmap.getHeight());
    }

    @Test
    public void aLocaleWithArabicIndicDigitsStillFindsTheFile() {
        // The default locale is global, so it is restored in finally to keep other tests
        // unaffected.
        Locale before = Locale.getDefault();
        try {
            // These locales can format numbers with non-ASCII digits, yet the loader must still
            // build the ASCII name Demo-001.
            Locale.setDefault(Locale.forLanguageTag("ar-EG"));
            assertNotNull(BitmapLoader.getInstance().loadDemo(context, 1, "images", false, "Demo"));
            Locale.setDefault(Locale.forLanguageTag("fa"));
            assertNotNull(BitmapLoader.getInstance().loadDemo(context, 1, "images", false, "Demo"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aMissingImageGivesNull() {
        // An image number with no file, a package that is not installed and a package folder with
        // no images each give null rather than an exception.
        assertNull(BitmapLoader.getInstance().loadDemo(context, 9, "images", false, "Demo"));
        assertNull(BitmapLoader.getInstance().load(context, 1, "images", false, "NotInstalled"));
        new File(context.getFilesDir(), "packages/Empty").mkdirs();
        assertNull(BitmapLoader.getInstance().load(context, 1, "images", false, "Empty"));
    }

    @Test
    public void resolveFilePathRules() {
        // A hand-built index, so the path rules do not depend on the files directory.
        ResourceIndex index = new ResourceIndex();
        index.entries.put("plain", new ResourceEntry("/data/p"));
        index.entries.put("slash", new ResourceEntry("/data/p/"));
        index.entries.put("empty", new ResourceEntry(""));

        // An absolute path ignores the package folder and is normalized: the doubled slash
        // collapses and the trailing one is dropped.
        assertEquals("/abs/x.jpg", BitmapLoader.resolveFilePath("plain", "/abs//x.jpg/", index));
        assertEquals("/data/p/images/x.jpg", BitmapLoader.resolveFilePath("plain", "images/x.jpg", index));
        // A trailing slash on the folder and a doubled slash in the path both collapse to single
        // separators.
        assertEquals("/data/p/images/x.jpg", BitmapLoader.resolveFilePath("slash", "images//x.jpg", index));
        // An empty folder path leaves the relative path unchanged.
        assertEquals("images/x.jpg", BitmapLoader.resolveFilePath("empty", "images/x.jpg", index));
        // An unknown package name and an empty path both give null.
        assertNull(BitmapLoader.resolveFilePath("unknown", "images/x.jpg", index));
        assertNull(BitmapLoader.resolveFilePath("plain", "", index));
    }

    @Test
    public void readsThePackageDescriptions() {
        // readDescriptions is given a FragmentActivity that Robolectric has taken through setup.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        assertTrue(BitmapLoader.readDescriptions(activity).startsWith("Demo"));
    }
}
