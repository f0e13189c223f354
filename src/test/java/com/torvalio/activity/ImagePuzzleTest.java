/*
 * Drives the puzzle activity under Robolectric the way the app reaches it: HomeActivity is built,
 * finishes, and the intent it started opens ImagePuzzle. Helpers store a tile order through
 * PuzzleUtils before the activity opens, pick a grid with a mode button, and replay touches
 * through dispatchTouchEvent, idling the main looper after each so posted work runs. The tests
 * then read the activity's fields and the shared preferences directly. The rule checked most often
 * is that the tile tagged i uses exactly the layout params object tileLayoutParams[tileOrder[i]].
 */
package com.torvalio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ads.AdManager;
import ads.AdStateStore;
import modes.GameModes;
import util.PuzzleUtils;

@RunWith(RobolectricTestRunner.class)
public class ImagePuzzleTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The preferences got with a null name are the ones these tests expect PuzzleUtils and the
     * activity to read and write: progress flags, saved tile orders and "FullScreenState".
     */
    private final SharedPreferences prefs = context.getSharedPreferences((String) null, 0);

    // The app's own start: the launcher opens the puzzle.
    private ActivityController<ImagePuzzle> open() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // HomeActivity finishes itself once it has started the puzzle, so the intent it started is
        // the app's real entry into the puzzle.
        assertTrue(home.isFinishing());
        // That intent carries Home's choice of image; the first test shows it is Demo image 1 of
        // 3.
        return Robolectric.buildActivity(ImagePuzzle.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    // Saves a 3 x 3 order for Demo image 1, opens the puzzle and picks the 3 x 3 mode.
    private ImagePuzzle openWithOrder(int... order) {
        // Storing the order before the mode click makes the board restore it instead of shuffling.
        PuzzleUtils.saveTileOrder(context, false, "Demo", 1, 3, GameModes.modeFor(3), order);
        ImagePuzzle puzzle = open().get();
        puzzle.findViewById(R.id.makeGame3).performClick();
        // Idling after the click lets posted layout work finish, so the tiles have positions that
        // drag can aim at.
        idle();
        return puzzle;
    }

    private static void idle() {
        // Runs main-looper tasks due within 100 ms, such as the posted interstitial load, but not
        // the later completion task, which needs the 2-second idle used below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates, because the events go to the activity's dispatchTouchEvent; a 100 by
        // 100 tile at (10, 20) gives (60, 70).
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    private static void touch(ImagePuzzle puzzle, int action, float[] at) {
        // Down and event times are both 0 and meta state is 0; idling after each event lets
        // anything the touch posted run before the next one.
        puzzle.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0], at[1], 0));
        idle();
    }

    private static void drag(ImagePuzzle puzzle, View tile, View onto) {
        touch(puzzle, MotionEvent.ACTION_DOWN, centre(tile));
        touch(puzzle, MotionEvent.ACTION_MOVE, centre(onto));
        // The up event is sent over the target as well, so the drop lands on that tile.
        touch(puzzle, MotionEvent.ACTION_UP, centre(onto));
    }

    private static void assertTilesInTheirSlots(ImagePuzzle puzzle) {
        int[] sorted = puzzle.tileOrder.clone();
        // Sorting and comparing with the indices fails on any duplicate or missing value, so
        // tileOrder must be a permutation of 0 to n*n-1.
        Arrays.sort(sorted);
        for (int i = 0; i < sorted.length; i++) {
            assertEquals(i, sorted[i]);
            View tile = puzzle.boardLayout.findViewWithTag(String.valueOf(i));
            // Same object, not equal values: with order {1, 2, 0, ...} the tile tagged "0" must
            // hold tileLayoutParams[1].
            assertSame(puzzle.tileLayoutParams[puzzle.tileOrder[i]], tile.getLayoutParams());
        }
    }

    private static int drawableId(ImageView view) {
        // The resource id the drawable was inflated from, so icon state can be compared with
        // R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensTheDemoImageWithSavedProgress() {
        // Marks the 4 x 4 mode of Demo image 1 solved, which the second bar reads as 100.
        prefs.edit().putBoolean(PuzzleUtils.puzzleKey("Demo", 1, GameModes.modeFor(4)), true).commit();
        // Five of these nine entries equal their index, matching the bar's 55, which is 5 * 100 /
        // 9 rounded down.
        PuzzleUtils.saveTileOrder(context, false, "Demo", 1, 3, GameModes.modeFor(3), new int[] {0, 1, 2, 3, 4, 6, 5, 8, 7});

        ImagePuzzle puzzle = open().get();

        assertEquals("Demo", puzzle.packageName);
        assertEquals(1, puzzle.imageNum);
        assertEquals(3, puzzle.imageCount);
        assertNotNull(puzzle.sourceBitmap);
        assertNotNull(puzzle.previewTop.getDrawable());
        assertNotNull(puzzle.previewBottom.getDrawable());
        // Bars are read in mode order, so index 0 is 3 x 3, 1 is 4 x 4 and 2 is 5 x 5 (nothing
        // saved, so 0).
        assertEquals(55, puzzle.progressBars[0].getProgress());
        assertEquals(100, puzzle.progressBars[1].getProgress());
        assertEquals(0, puzzle.progressBars[2].getProgress());
        // Full screen is on when no preference is stored, so the exit icon shows.
        assertEquals(R.drawable.ic_fullscreen_exit_white_24dp, drawableId(puzzle.fullScreenButton));
        assertSame(puzzle.adContainer, puzzle.adView.getParent());
        // loadAd sized the banner from the adaptive size, so its height is above zero.
        assertTrue(puzzle.adView.getLayoutParams().height > 0);
        assertEquals(View.VISIBLE, puzzle.modePanel.getVisibility());
    }

    @Test
    public void opensAnImageOfAnInstalledPackage() throws Exception {
        File images = new File(context.getFilesDir(), "packages/Pkg/images");
        images.mkdirs();
        // A 300 x 300 JPEG placed under the files folder at the path the activity loads for
        // package Pkg, image 1.
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", new File(images, "Pkg-001.jpg"));
        // Turns full screen off so the board gets the non-full-screen size checked below.
        prefs.edit().putBoolean("FullScreenState", false).commit();
        // With imagesCount 1 there is no later image, so the next button stays invisible.
        Intent intent = new Intent(context, ImagePuzzle.class).putExtra("packageName", "Pkg").putExtra("imageNum", 1).putExtra("imagesCount", 1);

        ImagePuzzle puzzle = Robolectric.buildActivity(ImagePuzzle.class, intent).setup().get();

        assertNotNull(puzzle.sourceBitmap);
        assertEquals(View.INVISIBLE, puzzle.nextButton.getVisibility());
        // out of full screen, a square image on a portrait screen fits the screen's width
        puzzle.findViewById(R.id.makeGame3).performClick();
        assertTrue(puzzle.screenWidth < puzzle.screenHeight);
        assertEquals(puzzle.screenWidth, puzzle.boardLayout.getLayoutParams().width);
        // A square image fills the narrower side, giving a board exactly screenWidth on each side.
        assertEquals(puzzle.screenWidth, puzzle.boardLayout.getLayoutParams().height);
    }

    @Test
    public void eachModeButtonBuildsItsShuffledBoard() {
        int[] buttons = {R.id.makeGame3, R.id.makeGame4, R.id.makeGame5, R.id.makeGame6, R.id.makeGame7, R.id.makeGame8};
        // A fresh activity per mode; the button for grid n sits at index n - 3.
        for (int n = 3; n <= 8; n++) {
            ImagePuzzle puzzle = open().get();
            puzzle.findViewById(buttons[n - 3]).performClick();

            assertEquals(n, puzzle.gridSize);
            assertEquals(n * n, puzzle.boardLayout.getChildCount());
            assertEquals(View.GONE, puzzle.modePanel.getVisibility());
            assertTilesInTheirSlots(puzzle);
            // Only the 8 x 8 board is also checked to differ from the home order 0 to 63; smaller
            // boards are checked only for a valid placement.
            if (n == 8) {
                int[] home = new int[64];
                Arrays.setAll(home, i -> i);
                assertFalse(Arrays.equals(home, puzzle.tileOrder));
            }
        }
    }

    @Test
    public void aModeWithASavedOrderComesBackInIt() {
        // Tiles 0 and 8 swapped; the board must come back in this exact order.
        int[] order = {8, 1, 2, 3, 4, 5, 6, 7, 0};
        ImagePuzzle puzzle = openWithOrder(order);

        assertArrayEquals(order, puzzle.tileOrder);
        assertTilesInTheirSlots(puzzle);
    }

    @Test
    public void droppingATileOnAnotherSwapsThemAndSavesTheOrder() {
        // Tiles 0 and 2 exchanged, so the board starts unsolved.
        ImagePuzzle puzzle = openWithOrder(2, 1, 0, 3, 4, 5, 6, 7, 8);

        drag(puzzle, puzzle.boardLayout.findViewWithTag("0"), puzzle.boardLayout.findViewWithTag("1"));

        // Entries 0 and 1 of the order swap: {2, 1, 0, ...} becomes {1, 2, 0, ...}, still unsolved
        // because slot 2 holds 0.
        assertArrayEquals(new int[] {1, 2, 0, 3, 4, 5, 6, 7, 8}, puzzle.tileOrder);
        assertTilesInTheirSlots(puzzle);
        assertNull(puzzle.draggedView);
        String key = PuzzleUtils.puzzleKey("Demo", 1, GameModes.modeFor(3));
        // Each slot is stored under the puzzle key plus "tile" and its index.
        assertEquals(1, prefs.getInt(key + "tile0", -1));
        assertEquals(2, prefs.getInt(key + "tile1", -1));
        assertFalse(puzzle.solved);
    }

    @Test
    public void solvingMarksTheImageAndRunsTheCompletionTask() {
        // Only tiles 0 and 1 exchanged, so one drag gives the home order and solves it.
        ImagePuzzle puzzle = openWithOrder(1, 0, 2, 3, 4, 5, 6, 7, 8);
        View pending = puzzle.findViewById(R.id.puzzleUnlockPending);

        drag(puzzle, puzzle.boardLayout.findViewWithTag("0"), puzzle.boardLayout.findViewWithTag("1"));

        assertTrue(puzzle.solved);
        String key = PuzzleUtils.puzzleKey("Demo", 1, GameModes.modeFor(3));
        assertTrue(prefs.getBoolean(key, false));
        // Solving clears the stored order along with setting the solved flag.
        assertFalse(prefs.contains(key + "tile0"));
        assertEquals(context.getString(R.string.complete), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, pending.getVisibility());
        assertFalse(puzzle.menuOpen);

        // Two seconds is enough for the completion task: it hides the pending view, shows next and
        // opens the menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(View.GONE, pending.getVisibility());
        assertEquals(View.VISIBLE, puzzle.nextButton.getVisibility());
        assertTrue(puzzle.menuOpen);
        assertEquals(R.drawable.ic_images_collapse, drawableId(puzzle.toggleIcon));
    }

    @Test
    public void aTileDroppedOnNoTileOrLeftByAPauseGoesBack() {
        ActivityController<ImagePuzzle> controller = open();
        ImagePuzzle puzzle = controller.get();
        puzzle.findViewById(R.id.makeGame3).performClick();
        idle();
        // Tag "4" is the middle tile of the 3 x 3 board.
        View tile = puzzle.boardLayout.findViewWithTag("4");
        float[] at = centre(tile);

        touch(puzzle, MotionEvent.ACTION_DOWN, at);
        // A 5-pixel move is enough to start dragging the tile.
        touch(puzzle, MotionEvent.ACTION_MOVE, new float[] {at[0] + 5, at[1] + 5});
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ViewGroup.LayoutParams moved = tile.getLayoutParams();
        // A two-pointer move, all coordinates zero, sent straight to onTouchEvent; the tile must
        // keep the same params object it had.
        puzzle.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, fingers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        assertSame(moved, tile.getLayoutParams());
        touch(puzzle, MotionEvent.ACTION_UP, at);
        // The drop was over the tile's own start point, where no other tile lies, so it returns to
        // its slot.
        assertSame(puzzle.tileLayoutParams[puzzle.tileOrder[4]], tile.getLayoutParams());
        assertNull(puzzle.draggedView);

        touch(puzzle, MotionEvent.ACTION_DOWN, at);
        touch(puzzle, MotionEvent.ACTION_MOVE, new float[] {at[0] + 40, at[1] + 40});
        // Pausing mid-drag must also put the tile back and clear draggedView.
        controller.pause();
        assertSame(puzzle.tileLayoutParams[puzzle.tileOrder[4]], tile.getLayoutParams());
        assertNull(puzzle.draggedView);
    }

    @Test
    public void fullScreenKeepsTheOrder() {
        int[] order = {8, 1, 2, 3, 4, 5, 6, 7, 0};
        ImagePuzzle puzzle = openWithOrder(order);
        int width = puzzle.sourceBitmap.getWidth();

        // Full screen starts on, so this first click turns it off.
        puzzle.fullScreenButton.performClick();

        assertFalse(puzzle.fullScreen);
        assertFalse(prefs.getBoolean("FullScreenState", true));
        assertEquals(R.drawable.ic_fullscreen_white_24dp, drawableId(puzzle.fullScreenButton));
        // Outside full screen the bitmap is rebuilt 240 pixels wide on this test's screen, yet the
        // order survives.
        assertEquals(240, puzzle.sourceBitmap.getWidth());
        assertArrayEquals(order, puzzle.tileOrder);
        assertTilesInTheirSlots(puzzle);

        puzzle.fullScreenButton.performClick();

        assertTrue(prefs.getBoolean("FullScreenState", false));
        // Turning full screen back on restores the first width.
        assertEquals(width, puzzle.sourceBitmap.getWidth());
        assertEquals(R.drawable.ic_fullscreen_exit_white_24dp, drawableId(puzzle.fullScreenButton));
        assertArrayEquals(order, puzzle.tileOrder);
    }

    @Test
    public void nextImageSkipsALockedOneAndShowsTheLoadedInterstitial() {
        ImagePuzzle puzzle = open().get();
        puzzle.findViewById(R.id.makeGame3).performClick();
        // The interstitial is already loaded by the time the board is built.
        InterstitialAd loaded = AdManager.interstitial;
        assertNotNull(loaded);

        puzzle.nextButton.performClick();

        // Image 2 is skipped because nothing unlocked it, so next goes to image 3.
        assertEquals(3, puzzle.imageNum);
        assertEquals(View.INVISIBLE, puzzle.nextButton.getVisibility());
        assertEquals(9, puzzle.boardLayout.getChildCount());
        assertTilesInTheirSlots(puzzle);
        assertTrue(AdStateStore.stateFor(puzzle, false).adShown);
        // Showing uses up the ad; InterstitialAd.load posts the new one on the main looper, so it
        // only arrives after idling.
        assertNull(AdManager.interstitial);
        idle();
        assertNotNull(AdManager.interstitial);
        assertNotSame(loaded, AdManager.interstitial);
    }

    @Test
    public void nextImageOpensTheImageThatASolveUnlocked() {
        // A stored solve of Demo image 1's 6 x 6 mode makes image 2 the next one opened.
        prefs.edit().putBoolean(PuzzleUtils.puzzleKey("Demo", 1, GameModes.modeFor(6)), true).commit();
        ImagePuzzle puzzle = open().get();

        puzzle.nextButton.performClick();

        assertEquals(2, puzzle.imageNum);
        assertEquals(View.INVISIBLE, puzzle.nextButton.getVisibility());
    }

    @Test
    public void resetRebuildsAShuffledBoard() {
        ImagePuzzle puzzle = openWithOrder(1, 0, 2, 3, 4, 5, 6, 7, 8);
        drag(puzzle, puzzle.boardLayout.findViewWithTag("0"), puzzle.boardLayout.findViewWithTag("1"));
        // Closes the menu the solve opened, so the check below sees the state reset leaves.
        puzzle.menuController.collapse();

        // resetGame takes a View and works here with null.
        puzzle.resetGame(null);

        assertFalse(puzzle.solved);
        assertEquals(9, puzzle.boardLayout.getChildCount());
        assertTilesInTheirSlots(puzzle);
        assertEquals(View.INVISIBLE, puzzle.bottomLayout.getVisibility());
    }

    @Test
    public void homeAndBackLeaveFromTheModePanel() {
        ImagePuzzle home = open().get();
        // From the mode panel, home(null) finishes the activity.
        home.home(null);
        assertTrue(home.isFinishing());

        ImagePuzzle back = open().get();
        back.onBackPressed();
        assertTrue(back.isFinishing());
    }

    @Test
    public void backInAGameClosesThePreviewThenTogglesTheMenu() {
        ImagePuzzle puzzle = openWithOrder(1, 0, 2, 3, 4, 5, 6, 7, 8);
        puzzle.previewTop.performClick();

        // The first back only closes the preview; the menu stays shut.
        puzzle.onBackPressed();
        assertEquals(View.GONE, puzzle.previewBottom.getVisibility());
        assertFalse(puzzle.menuOpen);

        puzzle.onBackPressed();
        assertTrue(puzzle.menuOpen);
        assertEquals(View.VISIBLE, puzzle.bottomLayout.getVisibility());
        puzzle.onBackPressed();
        assertEquals(View.INVISIBLE, puzzle.bottomLayout.getVisibility());
        // Inside a game, back never leaves the activity; it just toggles the menu.
        assertFalse(puzzle.isFinishing());
    }

    @Test
    public void thePreviewsShowAndHideTheLargeImage() {
        ImagePuzzle puzzle = open().get();

        puzzle.previewTop.performClick();
        assertEquals(View.VISIBLE, puzzle.previewBottom.getVisibility());
        assertTrue(puzzle.previewVisible);

        puzzle.previewBottom.performClick();
        assertEquals(View.GONE, puzzle.previewBottom.getVisibility());
        assertFalse(puzzle.previewVisible);
    }

    @Test
    public void theToggleIconShowsAndHidesTheMenu() {
        ImagePuzzle puzzle = open().get();
        assertEquals(View.INVISIBLE, puzzle.bottomLayout.getVisibility());
        assertEquals(R.drawable.ic_images_expand, drawableId(puzzle.toggleIcon));

        // The icon reacts to a single ACTION_DOWN; (1, 1) is in the icon's own coordinates since
        // the event goes to the view.
        puzzle.toggleIcon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, puzzle.bottomLayout.getVisibility());
        assertEquals(R.drawable.ic_images_collapse, drawableId(puzzle.toggleIcon));

        puzzle.toggleIcon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.INVISIBLE, puzzle.bottomLayout.getVisibility());
        assertEquals(R.drawable.ic_images_expand, drawableId(puzzle.toggleIcon));
    }

    @Test
    public void installOpensThePromptBackToHome() {
        ImagePuzzle puzzle = open().get();

        // showInstallPrompt starts the post-install intent at once, so the next started activity
        // is that intent.
        puzzle.install(null);

        Intent intent = shadowOf(puzzle).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // The flags must be exactly these two, so Home opens in a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }
}
