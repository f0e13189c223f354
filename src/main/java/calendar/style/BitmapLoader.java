/*
 * Loads numbered page images, either from the app's own assets or from a directory found through a
 * ResourceIndex entry for a package, optionally decrypting them with AES before decoding them into
 * a Bitmap. It also builds calendar item styles from theme attributes and produces a fixed
 * calendar config. load and loadDemo format the position as a zero-padded number, turn any
 * Arabic-Indic digits back into ASCII, and build a path. They then hand that path to readFile or
 * readAsset, and any read, decrypt or decode exception is caught and logged, which leaves the
 * bitmap null. A lazily created static object is shared through getInstance.
 */
package calendar.style;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.text.InputFilter;
import android.util.Log;
import android.util.SparseIntArray;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import builders.ShapeAppearanceBuilder;
import files.FilePaths;
import backoff.ExponentialBackoff;
import attrs.CalendarStyleAttrs;
import config.CalendarConfig;
import config.CalendarConfigOptions;
import config.JsonConfigParser;
import resources.ColorStateLists;
import paths.PathUtils;
import callbacks.LifecycleCallbacks;
import packages.PackageContexts;
import packages.ResourceEntry;
import packages.ResourceIndex;
import packages.ThreadFactories;
import listeners.ResultListener;
import util.CipherKeys;
import util.PuzzleUtils;

import org.json.JSONObject;

public class BitmapLoader implements LifecycleCallbacks, ResultListener, Continuation, JsonConfigParser {

    /**
     * Holds the object that getInstance returns; it stays null until the first call.
     */
    public static BitmapLoader instance;

    public BitmapLoader() {
    }

    public BitmapLoader(int styleResId) {
    }

    public BitmapLoader(ColorStateList checked, ColorStateList focused, ColorStateList pressed, int strokeWidth, ShapeAppearanceModel shapeAppearanceModel, Rect insets) {
        // Edges are checked in the order left, top, right, bottom, and a null Rect fails at
        // insets.left before any check runs.
        PuzzleUtils.checkInset(insets.left);
        PuzzleUtils.checkInset(insets.top);
        PuzzleUtils.checkInset(insets.right);
        PuzzleUtils.checkInset(insets.bottom);
    }

    /**
     * Turns one calendar-item style resource into a loader. styleResId must be non-zero:
     * checkArgument rejects 0 before any attribute is read.
     */
    public static BitmapLoader fromStyle(Context context, int styleResId) {
        boolean styleResIdIsValid = styleResId != 0;
        PuzzleUtils.checkArgument(styleResIdIsValid, "Cannot create a CalendarItemStyle with a styleResId of 0");
        TypedArray a = context.obtainStyledAttributes(styleResId, CalendarStyleAttrs.CALENDAR_ITEM);
        // Indices are positions in CalendarStyleAttrs.CALENDAR_ITEM. Start (0) and end (1) become
        // the Rect's left and right, and top (2) and bottom (3) follow. A missing dimension gives
        // 0 pixels.
        int insetStart = a.getDimensionPixelOffset(0, 0);
        int insetTop = a.getDimensionPixelOffset(2, 0);
        int insetEnd = a.getDimensionPixelOffset(1, 0);
        int insetBottom = a.getDimensionPixelOffset(3, 0);
        Rect insets = new Rect(insetStart, insetTop, insetEnd, insetBottom);
        ColorStateList checked = ColorStateLists.getColorStateList(context, a, 4);
        ColorStateList focused = ColorStateLists.getColorStateList(context, a, 9);
        ColorStateList pressed = ColorStateLists.getColorStateList(context, a, 7);
        int strokeWidth = a.getDimensionPixelSize(8, 0);
        int shapeAppearanceResId = a.getResourceId(5, 0);
        int shapeAppearanceOverlayResId = a.getResourceId(6, 0);
        // CornerSize(0) is passed to the builder as its default corner size, next to the base and
        // overlay shape resource ids read above.
        ShapeAppearanceBuilder shapeAppearanceModelBuilder = ShapeAppearanceModel.builder(context, shapeAppearanceResId, shapeAppearanceOverlayResId, new CornerSize(0));
        ShapeAppearanceModel shapeAppearanceModel = new ShapeAppearanceModel(shapeAppearanceModelBuilder);
        // The TypedArray is recycled only after every value has been read, because reading from it
        // after recycle is not valid.
        a.recycle();
        return new BitmapLoader(checked, focused, pressed, strokeWidth, shapeAppearanceModel, insets);
    }

    public static CalendarConfig createConfig(BitmapLoader loader) {
        long now = System.currentTimeMillis();
        long oneHour = 1000 * 60 * 60;
        // The expiry is one hour after the call: a call at 1,000 ms gives 1,000 + 3,600,000 =
        // 3,601,000 ms.
        long expiresAt = now + oneHour;
        ExponentialBackoff policy = new ExponentialBackoff(8);
        CalendarConfigOptions options = new CalendarConfigOptions(true, false);
        return new CalendarConfig(expiresAt, policy, options, 10.0, 1.2, 60);
    }

    /**
     * Forwards the event only when the activity is a LifecycleOwner whose Lifecycle is a
     * LifecycleRegistry; in every other case the call does nothing.
     */
    public static void dispatchLifecycleEvent(Activity activity, Lifecycle.Event event) {
        if (activity instanceof LifecycleOwner) {
            Lifecycle o = ((LifecycleOwner) activity).getLifecycle();
            if (o instanceof LifecycleRegistry) {
                ((LifecycleRegistry) o).handleLifecycleEvent(event);
            }
        }
    }

    /**
     * Returns null when the package has no entry, when PathUtils.prefixLength is negative, or when
     * a relative item meets an entry with a null path. A positive prefix length means item already
     * has its own root and is only normalized. A zero prefix length means it is relative and is
     * joined onto the entry's path.
     */
    public static String resolveFilePath(String packageName, String item, ResourceIndex targetAppResourceIndex) {
        ResourceEntry targetEntry = targetAppResourceIndex.find(packageName);
        if (targetEntry == null) {
            return null;
        }
        int prefixLength = PathUtils.prefixLength(item);
        if (prefixLength >= 0) {
            if (prefixLength > 0) {
                return PathUtils.normalize(item);
            }
            // Relative items are resolved against the entry's path.
            String targetPath = targetEntry.path;
            if (targetPath == null) {
                return null;
            }
            int length = targetPath.length();
            // An empty entry path leaves the relative item as it is, instead of producing a path
            // that starts with "/".
            if (length == 0) {
                return PathUtils.normalize(item);
            }
            boolean isPathSeparator = PathUtils.isSeparator(targetPath.charAt(length - 1));
            // A separator is added only when one is missing: entry path "/d/pkg" with item "a.jpg"
            // and entry path "/d/pkg/" with the same item both give "/d/pkg/a.jpg" before
            // normalizing.
            String fullPath = isPathSeparator ? targetPath + item : targetPath + "/" + item;
            return PathUtils.normalize(fullPath);
        } else {
            return null;
        }
    }

    /**
     * Builds <folder>/<id>-<pos> with a .dat or .jpg extension and reads it through readFile,
     * using id as the package name. A null buffer from readFile makes the decrypt or decode step
     * throw, and the catch below turns that into a logged error and a null result.
     */
    public static Bitmap load(Context context, int pos, String folder, boolean attachmentIsEncrypted, String id) {
        // The pattern pads the integer part to at least three digits: pos 7 gives "007", 123 gives
        // "123" and 1234 gives "1234".
        DecimalFormat formatter = new DecimalFormat("#000.###");
        String posFormat = formatter.format(pos);
        // DecimalFormat uses the default locale's digit characters. Mapping them back to ASCII
        // keeps the file name the same whatever the locale.
        posFormat = toAsciiDigits(posFormat);
        String filePath = folder + "/" + id;
        String attachmentPath = FilePaths.withExtension(filePath + "-" + posFormat, (attachmentIsEncrypted ? ".dat" : ".jpg"));
        Bitmap bitmap = null;
        try {
            byte[] buffer = readFile(context, attachmentPath, id);
            if (attachmentIsEncrypted) {
                byte[] keyBytes = CipherKeys.IMAGE_KEY;
                SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
                // The "AES" transformation uses the provider's default mode and padding, so the
                // .dat files must have been written with the same settings and with
                // CipherKeys.IMAGE_KEY.
                Cipher c = Cipher.getInstance("AES");
                c.init(Cipher.DECRYPT_MODE, key);
                byte[] decryptedBuffer = c.doFinal(buffer);
                bitmap = BitmapFactory.decodeByteArray(decryptedBuffer, 0, decryptedBuffer.length);
            } else {
                bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            }
        } catch (Exception e1) {
            Log.e("Puzzle", e1.getMessage());
        }
        return bitmap;
    }

    /**
     * Works like load, but reads bundled assets through readAsset instead of a resolved package
     * directory. packageName is used as both the directory and the file-name prefix.
     */
    public static Bitmap loadDemo(Context context, int pos, String folder, boolean attachmentIsEncrypted, String packageName) {
        DecimalFormat formatter = new DecimalFormat("#000.###");
        String posFormat = formatter.format(pos);
        posFormat = toAsciiDigits(posFormat);
        // Builds packages/<packageName>/<folder>/<packageName>-<pos>, for example
        // "packages/p/x/p-007.jpg".
        String filePath = "packages/" + packageName + "/" + folder + "/" + packageName;
        String attachmentPath = FilePaths.withExtension(filePath + "-" + posFormat, attachmentIsEncrypted ? ".dat" : ".jpg");
        Bitmap bitmap = null;
        try {
            // readAsset returns null when the asset is missing, and the decode or decrypt call
            // then throws inside this try block.
            byte[] buffer = readAsset(context, attachmentPath);
            if (attachmentIsEncrypted) {
                byte[] keyBytes = CipherKeys.IMAGE_KEY;
                SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
                Cipher c = Cipher.getInstance("AES");
                c.init(Cipher.DECRYPT_MODE, key);
                byte[] decryptedBuffer = c.doFinal(buffer);
                bitmap = BitmapFactory.decodeByteArray(decryptedBuffer, 0, decryptedBuffer.length);
            } else {
                bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            }
        } catch (Exception e1) {
            Log.e("Puzzle", e1.getMessage());
        }
        return bitmap;
    }

    /**
     * Creates the shared loader on the first call and returns that same object on later calls.
     */
    public static BitmapLoader getInstance() {
        if (instance == null) {
            instance = new BitmapLoader();
        }
        return instance;
    }

    /**
     * Returns a new Path that holds one straight segment from (x0, y0) to (x1, y1).
     */
    public static Path createLinePath(float x0, float y0, float x1, float y1) {
        Path path = new Path();
        path.moveTo(x0, y0);
        path.lineTo(x1, y1);
        return path;
    }

    /**
     * Returns the UTF-8 text of packages/Descriptions.txt from assets. If the read fails, the
     * String constructor throws on the null buffer, the exception is caught, and lines stays "".
     */
    public static String readDescriptions(FragmentActivity context) {
        String lines = "";
        byte[] buffer = new byte[0];
        try {
            String filePath = "packages/Descriptions.txt";
            buffer = readAsset(context, filePath);
            lines = new String(buffer, Charset.forName("utf-8"));
        } catch (Exception e) {
            Log.e("Puzzle", e.getMessage());
        }
        return lines;
    }

    /**
     * From API 29, also registers ReportFragment's activity callbacks. On every API level, adds a
     * ReportFragment under a fixed tag unless a fragment with that tag is already present.
     */
    public static void ensureLifecycleFragment(Activity activity) {
        if (Build.VERSION.SDK_INT >= 29) {
            activity.registerActivityLifecycleCallbacks(new ReportFragment.LifecycleCallbacks());
        }
        FragmentManager manager = activity.getFragmentManager();
        // This tag is how findFragmentByTag spots a fragment from an earlier call, so repeated
        // calls on one activity add only one fragment.
        String tag = "androidx.lifecycle.LifecycleDispatcher.report_fragment_tag";
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            manager.beginTransaction().add(new ReportFragment(), tag).commit();
            // Running the pending transaction right away makes the new fragment findable at once,
            // so an immediate second call finds it and adds no second one.
            manager.executePendingTransactions();
        }
    }

    // Maps Arabic-Indic and Extended Arabic-Indic digits to ASCII digits.
    public static String toAsciiDigits(String s) {
        List<Character> arabicIndicDigitChars = new ArrayList<>();
        arabicIndicDigitChars.add('٠');
        arabicIndicDigitChars.add('١');
        arabicIndicDigitChars.add('٢');
        arabicIndicDigitChars.add('٣');
        arabicIndicDigitChars.add('٤');
        arabicIndicDigitChars.add('٥');
        arabicIndicDigitChars.add('٦');
        arabicIndicDigitChars.add('٧');
        arabicIndicDigitChars.add('٨');
        arabicIndicDigitChars.add('٩');
        List<Character> extendedArabicIndicDigitChars = new ArrayList<>();
        extendedArabicIndicDigitChars.add('۰');
        extendedArabicIndicDigitChars.add('۱');
        extendedArabicIndicDigitChars.add('۲');
        extendedArabicIndicDigitChars.add('۳');
        extendedArabicIndicDigitChars.add('۴');
        extendedArabicIndicDigitChars.add('۵');
        extendedArabicIndicDigitChars.add('۶');
        extendedArabicIndicDigitChars.add('۷');
        extendedArabicIndicDigitChars.add('۸');
        extendedArabicIndicDigitChars.add('۹');
        char[] asciiDigitChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        StringBuilder sb = new StringBuilder();
        // Each character is looked up first in the Arabic-Indic list and then in the extended
        // list. Its index in the matching list picks the ASCII digit, so '٣' at index 3 becomes
        // '3', and any other character is copied unchanged.
        for (int i = 0; i < s.length(); i++) {
            sb.append(arabicIndicDigitChars.contains(s.charAt(i)) ? asciiDigitChars[arabicIndicDigitChars.indexOf(s.charAt(i))] :
                    extendedArabicIndicDigitChars.contains(s.charAt(i)) ? asciiDigitChars[extendedArabicIndicDigitChars.indexOf(s.charAt(i))] :
                            s.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Opens the asset through a package context for the app's own package name and reads
     * stream.available() bytes in one read call. Returns null when the asset or the package cannot
     * be found.
     */
    public static byte[] readAsset(Context context, String pathToAssets) {
        byte[] buffer = null;
        try {
            Context targetAppContext = context.createPackageContext(context.getPackageName(), 0);
            try (InputStream stream = targetAppContext.getAssets().open(pathToAssets)) {
                int size = stream.available();
                buffer = new byte[size];
                stream.read(buffer);
            }
        } catch (IOException ex) {
            Log.d("Puzzle", ex.getMessage());
        } catch (PackageManager.NameNotFoundException ex) {
            Log.d("Puzzle", ex.getMessage());
        }
        return buffer;
    }

    /**
     * Looks up packageName in the ResourceIndex built from this app's package context and returns
     * null when there is no entry. Otherwise it reads the whole file at the path that
     * resolveFilePath gives for filePath, and resolveFilePath repeats the same lookup.
     */
    public static byte[] readFile(Context context, String filePath, String packageName) {
        byte[] buffer = null;
        try {
            Context targetAppContext = context.createPackageContext(context.getPackageName(), 0);
            ResourceIndex targetAppResourceIndex = PackageContexts.from(targetAppContext);
            ResourceEntry entry = targetAppResourceIndex.find(packageName);
            if (entry == null) {
                return null;
            }
            String targetPath = resolveFilePath(packageName, filePath, targetAppResourceIndex);
            try (InputStream stream = new FileInputStream(targetPath)) {
                int size = stream.available();
                buffer = new byte[size];
                stream.read(buffer);
            }
        } catch (IOException ex) {
            Log.d("Puzzle", ex.getMessage());
        } catch (PackageManager.NameNotFoundException ex) {
            Log.d("Puzzle", ex.getMessage());
        }
        return buffer;
    }

    public void onCreated(Activity activity) {

    }

    public InputFilter[] getInputFilters(InputFilter[] inputfilters) {
        // Returns the same array it was given.
        return inputfilters;
    }

    public void setVisible(boolean visible) {
    }

    public void setDebugEnabled(boolean enabled) {

    }

    @Override
    public Object apply(Object o) {
        // Returns null for any input.
        return null;
    }

    @Override
    public Object then(Task task) {
        if (task.isSuccessful()) {
        } else {
            Exception exception = task.getException();
            Log.e("FirebaseCrashlytics", "Error fetching settings.", exception);
        }
        return null;
    }

    @Override
    public CalendarConfig parseConfig(BitmapLoader context, JSONObject json) {
        CalendarConfig config = BitmapLoader.createConfig(context);
        return config;
    }

    public SparseIntArray[] getSpans() {
        return null;
    }

    public SparseIntArray[] getSpansFor(Activity activity) {
        return null;
    }

    public SparseIntArray[] getSpansDefault() {
        return null;
    }

    @Override
    public Object createExecutor() {
        ExecutorService executor = Executors.newSingleThreadExecutor(ThreadFactories.DEFAULT);
        ColorStateLists.checkNotNull(executor);
        return executor;
    }
}
