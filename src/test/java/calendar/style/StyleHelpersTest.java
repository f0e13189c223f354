/*
 * Robolectric tests of the style helpers around BitmapLoader. They read the CalendarItem style and
 * shape corner sizes, and check that bad style ids and negative insets are refused. They also
 * cover the default config from an empty JSON object and the logging of failed tasks. The rest
 * checks the lifecycle helpers and executor, ShapeState copies and their drawables, and the edge
 * and line paths.
 */
package calendar.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.tasks.Tasks;
import com.torvalio.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import config.CalendarConfig;

@RunWith(RobolectricTestRunner.class)
public class StyleHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fromStyleReadsTheStyleAndRefusesBadInput() {
        assertNotNull(BitmapLoader.fromStyle(context, R.style.CalendarItem));
        // The shape style's own cornerSize, 8, replaces the default 0; an overlay id of 0 is
        // skipped.
        assertEquals(8f, ShapeAppearanceModel.builder(context, R.style.CalendarItemShape, 0, new CornerSize(0)).cornerSize.size, 0f);
        // With both ids 0, readCornerSize returns its fallback twice, so the default 3 comes
        // through unchanged.
        assertEquals(3f, ShapeAppearanceModel.builder(context, 0, 0, new CornerSize(3)).cornerSize.size, 0f);

        assertThrows(IllegalArgumentException.class, () -> BitmapLoader.fromStyle(context, 0));
        // A Rect whose top is -1 is a negative inset, which the constructor refuses with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new BitmapLoader(null, null, null, 0, null, new Rect(0, -1, 0, 0)));
    }

    @Test
    public void theConfigExpiresInAnHour() {
        // Now is read before parsing and the upper bound after it, so the expiry must fall between
        // now + 3,600,000 ms (one hour) and the post-parse time + one hour, however long parsing
        // takes.
        long now = System.currentTimeMillis();
        // An empty JSON object, so every field checked below is a default.
        CalendarConfig config = new BitmapLoader().parseConfig(BitmapLoader.getInstance(), new JSONObject());

        assertTrue(config.expiresAtMillis >= now + 3_600_000L && config.expiresAtMillis <= System.currentTimeMillis() + 3_600_000L);
        assertEquals(8, config.backoff.maxRetries);
        assertTrue(config.options.reportsEnabled);
        assertEquals(10.0, config.uploadRatePerMinute, 0);
        assertEquals(1.2, config.backoffBase, 0);
        assertEquals(60, config.backoffStepSeconds);
    }

    @Test
    public void thenLogsAFailedTask() {
        BitmapLoader loader = BitmapLoader.getInstance();

        // then returns null whether the task succeeded or failed; a success logs nothing under the
        // FirebaseCrashlytics tag.
        assertNull(loader.then(Tasks.forResult("ok")));
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").isEmpty());
        assertNull(loader.then(Tasks.forException(new IllegalStateException("offline"))));
        // A failed task's exception is logged under that tag with its throwable attached.
        assertEquals("offline", ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0).throwable.getMessage());
    }

    @Test
    public void lifecycleHelpers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BitmapLoader.ensureLifecycleFragment(activity);
        // The second call adds nothing, so repeated calls leave exactly one fragment.
        BitmapLoader.ensureLifecycleFragment(activity);
        assertEquals(1, activity.getFragmentManager().getFragments().size());

        // Only created, not started, so it is the dispatched ON_START that moves the lifecycle to
        // STARTED.
        FragmentActivity owner = Robolectric.buildActivity(FragmentActivity.class).create().get();
        BitmapLoader.dispatchLifecycleEvent(owner, Lifecycle.Event.ON_START);
        assertEquals(Lifecycle.State.STARTED, owner.getLifecycle().getCurrentState());

        // createExecutor, declared by LifecycleCallbacks, returns an ExecutorService here.
        ExecutorService executor = (ExecutorService) BitmapLoader.getInstance().createExecutor();
        List<String> ran = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            int n = i;
            // Each task records its index followed by the name of the thread it ran on.
            executor.submit(() -> ran.add(n + Thread.currentThread().getName()));
        }
        executor.shutdown();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        // Dropping the one-digit index leaves the first task's thread name.
        String thread = ran.get(0).substring(1);
        // All three tasks ran in submission order on that same thread, so the executor runs tasks
        // one at a time.
        assertEquals(List.of("0" + thread, "1" + thread, "2" + thread), ran);
    }

    @Test
    public void shapeStateCopiesAndDrawables() {
        ShapeState orig = new ShapeState(new ShapeAppearanceModel(ShapeAppearanceModel.builder(context, R.style.CalendarItemShape, 0, new CornerSize(0))));
        orig.fillColor = ColorStateList.valueOf(Color.RED);
        orig.padding = new Rect(1, 2, 3, 4);
        orig.alpha = 128;

        ShapeState copy = new ShapeState(orig);

        assertEquals(orig.padding, copy.padding);
        // The copy gets its own equal padding Rect but shares the fill colour list and the shape
        // appearance.
        assertNotSame(orig.padding, copy.padding);
        assertSame(orig.fillColor, copy.fillColor);
        assertSame(orig.shapeAppearance, copy.shapeAppearance);
        assertEquals(128, copy.alpha);
        ShapeStateDrawable drawable = (ShapeStateDrawable) copy.newDrawable();
        // A new drawable starts with needsUpdate set; ShapeStateDrawable.draw clears it.
        assertTrue(drawable.needsUpdate);
        // The drawable hands back the very ShapeState it was made from as its constant state.
        assertSame(copy, drawable.getConstantState());
    }

    @Test
    public void edgeAndLinePaths() {
        ShapePath shapePath = new ShapePath();
        new ArcEdgeTreatment().getEdgePath(100, 0.5f, shapePath);
        // An edge of length 100 at interpolation 0.5 gives an outline bounded by a 50 by 50 box at
        // the origin.
        assertEquals(new RectF(0, 0, 50, 50), bounds(shapePath.path));

        // A line from (0, 0) to (10, 20) is bounded by exactly that rectangle.
        assertEquals(new RectF(0, 0, 10, 20), bounds(BitmapLoader.createLinePath(0, 0, 10, 20)));
    }

    private static RectF bounds(Path path) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        return bounds;
    }
}
