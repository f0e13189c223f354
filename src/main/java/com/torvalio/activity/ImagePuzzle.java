/*
 * Runs an image puzzle: it loads one numbered image from a package, cuts it into a gridSize by
 * gridSize set of tile views on boardLayout once setMode picks a mode, and shuffles them by
 * swapping layout params. Each tile's tag is its home slot, and tileOrder[tag] gives the index
 * into tileLayoutParams of the slot it now occupies, so the board is solved when tileOrder is the
 * identity. onTouchEvent moves the view stored in draggedView and, on release, swaps it with the
 * tile under its center. Tile order, solved flags, full screen state and an ads flag are kept in
 * the SharedPreferences store opened with a null name. Banner and interstitial ads are loaded
 * through AdManager.
 */
package com.torvalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.instantapps.InstantApps;

import tasks.DelayedCompletionTask;

import calendar.style.BitmapLoader;

import java.util.ArrayList;

import modes.GameModes;

import puzzle.AdCloseListener;
import puzzle.AdShowListener;
import puzzle.ImageClickListener;
import puzzle.LayoutRunnable;
import puzzle.PuzzleMenuController;
import puzzle.TileTouchListener;

import util.PuzzleUtils;

import unlock.ImageUnlockChecker;

import ads.AdManager;
import ads.AdStateStore;

public class ImagePuzzle extends Activity{
    /**
     * Image that is sliced into tiles; when fullScreen is on it is replaced by a copy scaled to
     * the screen, and it is recycled in onDestroy.
     */
    public Bitmap sourceBitmap;
    //based on picture name: cut the picture and show them in the correct view.
    public int imageNum;
    /**
     * The value "Demo" makes images load through loadDemo instead of load; it is also part of
     * every puzzleKey used for saved progress.
     */
    public String packageName;
    /**
     * Holds the last tile created by buildBoard; each new tile overwrites it.
     */
    public ImageView tileView;

    // layout parameters of each board slot, indexed by slot
    public FrameLayout.LayoutParams[] tileLayoutParams;

    // number of rows and columns of the board, set by setMode
    public int gridSize = 3;

    // List of the Views being used in this puzzle.
    public FrameLayout puzzleArea;
    public RelativeLayout adContainer;
    public FrameLayout boardLayout;
    public FrameLayout modePanel;
    public RelativeLayout bottomLayout;
    public Button hintButton;
    public Button solveButton;
    public TextView nextLabel;
    public ImageView toggleIcon;
    public ImageView previewFrame;
    public ImageView previewTop;
    public ImageView previewBottom;
    public ImageView borderLeft;
    public ImageView borderRight;
    public ImageView borderTop;
    public ImageView borderBottom;
    public ImageButton fullScreenButton;
    public ImageButton nextButton;
    /**
     * Six bars, one per game mode; bar i shows progress for GameModes.modeFor(i + 3).
     */
    public ProgressBar[] progressBars;
    public AdView adView;

    // number of images in the package
    public int imageCount;

    //moving the view (dragging)
    public View draggedView = null;
    /**
     * Bounds of the dragged tile at ACTION_DOWN; a release without it is ignored, and onPause and
     * onStop only snap a tile back when both this and draggedView are set.
     */
    public Rect dragStartRect;

    // the order of tiles on the board
    public int[] tileOrder;
    /**
     * Persisted under "FullScreenState"; onCreate reads it with a default of true.
     */
    public boolean fullScreen;
    //the starting time of the puzzle
    public long startTime;

    // the game mode chosen in setMode, 0 until one is chosen
    public int mode = 0;

    // set once the puzzle is solved
    public boolean solved = false;

    /**
     * Set to true in onCreate and nextImage; nothing in this class reads or clears it.
     */
    public boolean imageReady = true;

    /**
     * Never changed in this class.
     */
    public int hintsUsed = 0;

    //controller for the up-down images animation
    public Boolean menuOpen = Boolean.FALSE;
    // controls whether images should be shuffled
    public boolean shuffled = true;
    // back presses are ignored while this is false
    public boolean backEnabled = true;
    /**
     * While true, a back press hides previewBottom instead of toggling the menu.
     */
    public boolean previewVisible = false;

    //screen dimensions for resizing
    public int screenWidth = -1, screenHeight = -1;

    /**
     * Percent of the puzzle completed for each of the six modes, in the same order as
     * progressBars; 100 means the solved flag was saved.
     */
    public final int[] progressValues = new int[6];
    /**
     * One listener instance is shared by every tile; toggleIcon gets its own instance built with
     * 0.
     */
    public final TileTouchListener tileTouchListener = new TileTouchListener(this, 1);

    /**
     * Set for the whole of a drop in onTouchEvent; while true, every touch event is consumed and
     * ignored.
     */
    public boolean touchLocked = false;
    public final PuzzleMenuController menuController = new PuzzleMenuController(this);

    /**
     * Passed to loadInterstitial in onCreate and nextImage.
     */
    public final AdShowListener adLoadCallback = new AdShowListener(this, 1);
    public final AdCloseListener adShowCallback = new AdCloseListener(this, 2);

    // Fills the board with tile views cut from the source bitmap.
    public final void buildBoard(){
        // nothing to build until a mode has been chosen
        if (mode == 0){
            return;
        }
        // Without a bitmap or both containers there is nothing to slice or size, so the board is
        // left empty.
        if (sourceBitmap == null || puzzleArea == null || boardLayout == null){
            return;
        }
        // the padding factors are zero, so these come out as the bitmap size
        int bitmapWidthWithoutPadding = Math.max(sourceBitmap.getWidth(), (int) (puzzleArea.getWidth() * 0.0) - Math.min(sourceBitmap.getWidth(), (int) (puzzleArea.getWidth() * 0.0)));
        int bitmapHeightWithoutPadding    = Math.max(sourceBitmap.getHeight(), (int) (puzzleArea.getHeight() * 0.0) - Math.min(sourceBitmap.getHeight(), (int) (puzzleArea.getHeight() * 0.0)));

        // The real screen size is recorded here so later rescaling in fullScreenOnClick uses the
        // same dimensions.
        DisplayMetrics dimension = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( dimension );
        int h = dimension.heightPixels;
        int w = dimension.widthPixels;
        screenWidth = w;
        screenHeight = h;
        float screenAspectRatio = w/ (float)h;
        // The aspect ratio below is taken from the scaled bitmap, while the two "without padding"
        // sizes above still hold the unscaled size.
        if (fullScreen)
            sourceBitmap = PuzzleUtils.scaleBitmap(sourceBitmap, w, h);
        int bitmapWidth = sourceBitmap.getWidth();
        int bitmapHeight = sourceBitmap.getHeight();
        // PREVIEW IMAGE INITIAL DIMENSIONS DUE TO DEVICE DIMENSIONS
        int iWidth   = screenWidth;
        int iHeight = screenHeight;

        // Example: a 400x1000 bitmap gives 0.4; a 1080x1920 screen gives 0.5625.
        float imageAspectRatio = bitmapWidth /(float) bitmapHeight;
        int maxBorderSize = 4;

        //image too tall/wide height/width
        if (screenAspectRatio > imageAspectRatio){
            if (bitmapWidthWithoutPadding < bitmapHeightWithoutPadding ? imageAspectRatio >= 1.0f : imageAspectRatio < 1.0f)
            {
                iHeight = (int) (iWidth * (1.0f / imageAspectRatio) );
            } else {
                iWidth = (int) (iHeight * imageAspectRatio);
            }
        }
        //image not too tall/wide height/width
        else if (screenAspectRatio <= imageAspectRatio){
            // A square bitmap also takes the screen width, so the board fits on a portrait screen.
            if (bitmapWidthWithoutPadding >= bitmapHeightWithoutPadding ? imageAspectRatio >= 1.0f : imageAspectRatio < 1.0f)
            {
                iHeight = (int) (iWidth * (1.0f / imageAspectRatio) );
            } else {
                iWidth = (int) (iHeight * imageAspectRatio);
            }
        }

        // size of the area housing the image
        int fgWidth = puzzleArea.getWidth();
        int fgHeight = puzzleArea.getHeight();

        // Four density-independent pixels converted to pixels, for example 11 at density 2.75.
        int borderSize = (int) (4 * getResources().getDisplayMetrics().density );
        //left and bottom borders get the density scaled size, right and top get 2
        ((FrameLayout.LayoutParams)borderLeft.getLayoutParams ()).width = (fgWidth-iWidth)/2+borderSize;
        ((FrameLayout.LayoutParams)borderRight.getLayoutParams ()).width = (fgWidth-iWidth)/2+maxBorderSize/2;
        ((FrameLayout.LayoutParams)borderTop.getLayoutParams ()).height = (fgHeight-iHeight)/2+maxBorderSize/2;
        ((FrameLayout.LayoutParams)borderBottom.getLayoutParams ()).height = (fgHeight-iHeight)/2+borderSize;

        // Image Layout
        FrameLayout.LayoutParams puzzlePreviewFrameLayout = ((FrameLayout.LayoutParams)previewFrame.getLayoutParams ());
        puzzlePreviewFrameLayout.width = iWidth;
        puzzlePreviewFrameLayout.height = iHeight;
        puzzlePreviewFrameLayout.gravity = Gravity.CENTER;
        // One layout request on the shared parent applies all the changed border and frame params.
        borderLeft.getParent ().requestLayout ();

        // BOARD SIZING: the board takes the size of the fitted image
        // DIVIDE IMAGE WIDTH BY GRID TO GET EACH WIDTH ON BOARD
        FrameLayout.LayoutParams puzzleBoardLayout = ((FrameLayout.LayoutParams)boardLayout.getLayoutParams ());
        puzzleBoardLayout.width = iWidth;
        puzzleBoardLayout.height = iHeight;
        puzzleBoardLayout.gravity = Gravity.CENTER;

        // Integer division: 768 across 4 columns gives 192 per cell, and up to gridSize - 1
        // leftover pixels stay uncovered.
        final int cellWidth  = ( iWidth    / gridSize) ;
        final int cellHeight = ( iHeight / gridSize );

        // size of one slice in source bitmap pixels
        final int sliceWidth = (bitmapWidth / gridSize);
        final int sliceHeight = (bitmapHeight / gridSize);
        int tileId = 119; //beginning of tile IDs, standard not to use 0

        for(int i=0; i<gridSize; i++){

            for(int j=0; j<gridSize; j++){
                tileView = new ImageView(this);

                // A new board always starts in the solved order, which is overwritten when tiles
                // are swapped.
                tileOrder[i * gridSize + j] = i * gridSize + j ;
                // The tag is the tile's home slot; onTouchEvent and snapBack parse it back to
                // index tileOrder.
                tileView.setTag(String.valueOf(i * gridSize + j));
                // IDs are unique per build and let onTouchEvent skip the dragged tile when looking
                // for a drop target.
                tileView.setId(tileId++);

                // j is the column and moves along x, i is the row and moves along y, so slot i *
                // gridSize + j holds the matching part of the image.
                Bitmap slice = Bitmap.createBitmap(sourceBitmap, j * sliceWidth, i * sliceHeight, sliceWidth, sliceHeight);

                tileView.setImageBitmap(slice);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cellWidth, cellHeight);

                // The 0.0 factor makes the first term zero, so the margin is just the cell offset,
                // for example 2 * 192 = 384 for column 2; the first row and column keep a margin
                // of 0.
                if (j != 0)
                    lp.leftMargin = ((int) (puzzleArea.getWidth() * 0.0) + cellWidth * j );
                if (i != 0)
                    lp.topMargin = ((int) (puzzleArea.getHeight() * 0.0) + cellHeight * i) ;

                lp.gravity = Gravity.TOP;


                tileView.setLayoutParams(lp);
                // Stored per slot so swaps and snapBack can move any tile into this slot later.
                tileLayoutParams[i * gridSize + j] = lp;
                tileView.setScaleType(ImageView.ScaleType.FIT_XY);

                boardLayout.addView(tileView);

                tileView.setOnTouchListener(tileTouchListener);

            }

        }
    }

    //this method is to rearrange the views on the grid randomly.
    public final void shuffleTiles(){
        // The last child is excluded both as i and as a random target, so with 9 tiles only
        // indices 0 to 7 take part and tile 8 stays in its slot.
        int childViewCnt = boardLayout.getChildCount()-1;

        for(int i=0; i<childViewCnt; i++){
            int rand = (int) (Math.random() * childViewCnt);


            // A swap with itself is skipped, and indices past the end of tileOrder are skipped so
            // that an extra child view never takes part.
            if(rand != i && rand < boardLayout.getChildCount() && rand < tileOrder.length
                    && i < tileOrder.length){

                View child1 = boardLayout.getChildAt(i);
                View child2 = boardLayout.getChildAt(rand);

                // Layout params and tileOrder entries are swapped together so tileOrder[k] keeps
                // naming the slot that child k occupies.
                ViewGroup.LayoutParams tmp = child1.getLayoutParams();
                child1.setLayoutParams(child2.getLayoutParams());
                child2.setLayoutParams(tmp);

                int buff = tileOrder[i];
                tileOrder[i] = tileOrder[rand];
                tileOrder[rand] = buff;
            }
        }
    }

    /**
     * Setting shuffled to true makes setMode skip its own build and shuffle; this method rebuilds
     * the board in solved order and then calls saveProgress.
     */
    public final void resetBoard(){
        shuffled = true;
        //this function resets board and draws new board from file names on device.
        boardLayout.removeAllViews();
        buildBoard();
        // The saved order is put back after the board has been rebuilt, because buildBoard resets
        // tileOrder to the solved order.
        PuzzleUtils.saveProgress(this, packageName, imageNum, gridSize, mode);
        AdStateStore.stateFor(this, false);
        // The adShown flag is cleared on the state returned for false.
        AdStateStore.stateFor(this, false).adShown = false;
    }

    // puts the view back into the slot of the dragged tile
    public final void snapBack(View view){
        // The slot is taken from draggedView's tag, not from the parameter, so callers pass
        // draggedView itself and it must not be null.
        int viewPos = Integer.parseInt(draggedView.getTag().toString());
        view.setLayoutParams(tileLayoutParams[tileOrder[viewPos]]);
    }

    /**
     * The collapse icon shows whenever bottomLayout is visible or gone; only the invisible state
     * shows the expand icon.
     */
    public final void updateToggleIcon() {
        if (bottomLayout.getVisibility() != View.INVISIBLE)
            toggleIcon.setImageResource(R.drawable.ic_images_collapse);
        else
            toggleIcon.setImageResource(R.drawable.ic_images_expand);
    }

    /**
     * Saves the tile order before toggling, then reloads the unscaled image so it can be scaled
     * again or shown at its own size, and rebuilds the board in solved order.
     */
    public void fullScreenOnClick (View v){
        PuzzleUtils.saveTileOrder(this, solved, packageName, imageNum, gridSize, mode, tileOrder);
        fullScreen = !fullScreen;
        // commit writes synchronously, so the new state is stored before the bitmap is reloaded.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences((String) null, 0);//get shared preferences
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("FullScreenState", fullScreen);
        editor.commit();

        if(packageName.equals("Demo"))
            sourceBitmap = BitmapLoader.getInstance().loadDemo(ImagePuzzle.this, imageNum, "images", getResources().getBoolean(R.bool.large_device), packageName);
        else
            sourceBitmap = BitmapLoader.getInstance().load(ImagePuzzle.this, imageNum, "images", getResources().getBoolean(R.bool.large_device), packageName);
        if (fullScreen)
            sourceBitmap = PuzzleUtils.scaleBitmap(sourceBitmap, screenWidth, screenHeight);
        boardLayout.removeAllViews();
        buildBoard();
        previewTop.setImageBitmap(sourceBitmap);
        previewBottom.setImageBitmap(sourceBitmap);
        if (!solved )
            PuzzleUtils.saveProgress(this, packageName, imageNum, gridSize, mode);
        ((ImageButton)v).setImageResource(fullScreen ? R.drawable.ic_fullscreen_exit_white_24dp : R.drawable.ic_fullscreen_white_24dp);
        menuController.expand();
        updateToggleIcon();
    }

    public void nextImage(View v) {

        // skip an image that is still locked
        if(!ImageUnlockChecker.isUnlocked(this, (++imageNum), packageName)){
            imageNum++;
        }
        // hide the next button at the last available image
        if(imageNum >= imageCount || imageNum == imageCount - 1 && !ImageUnlockChecker.isUnlocked(this, imageNum + 1, packageName)){
            nextButton.setVisibility(View.INVISIBLE);
            nextLabel.setVisibility(View.INVISIBLE);
        }

        if(packageName.equals("Demo"))
            sourceBitmap = BitmapLoader.getInstance().loadDemo(ImagePuzzle.this, imageNum, "images", getResources().getBoolean(R.bool.large_device), packageName);
        else
            sourceBitmap = BitmapLoader.getInstance().load(ImagePuzzle.this, imageNum, "images", getResources().getBoolean(R.bool.large_device), packageName);

        // A saved first tile means this image already has progress in the current mode.
        if (getApplicationContext().getSharedPreferences((String) null, 0).contains(PuzzleUtils.puzzleKey(packageName, imageNum, mode)+"tile0" ))
            resetBoard(); //this will do the following: build the given puzzle, and put back the order saved for it.
        else{
            shuffled = false;
            AdStateStore.stateFor(this, true);
            AdStateStore.stateFor(this, false).adShown = false;
        }

        // The screen is measured here only if buildBoard or onCreate has not already done it.
        if(screenHeight==-1 || screenWidth==-1 ){
            DisplayMetrics dimension = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics( dimension );
            int h = dimension.heightPixels;
            int w = dimension.widthPixels;
            screenWidth = w;
            screenHeight = h;
        }
        if (fullScreen && screenHeight != -1 && screenWidth != -1)
            sourceBitmap = PuzzleUtils.scaleBitmap(sourceBitmap, screenWidth, screenHeight);


        previewTop.setImageBitmap(sourceBitmap);
        previewBottom.setImageBitmap(sourceBitmap);

        // The board is rebuilt and shuffled on both branches above, and solved and the timer are
        // reset for the new image.
        boardLayout.removeAllViews();
        buildBoard();
        shuffleTiles();
        menuController.expand();
        updateToggleIcon();

        solved = false;
        imageReady = true;
        startTime = System.currentTimeMillis();

        AdManager adMgr = AdManager.getInstance(this);
        adMgr.loadBanner(this, adView);
        // Shows an interstitial that was loaded earlier, if one is ready, then starts loading the
        // next one.
        InterstitialAd interstitial = AdManager.interstitial;
        if ( interstitial != null) {
            interstitial.show(this);
        } else {
            Log.d("Puzzle", "The interstitial ad wasn't ready yet.");
        }

        adMgr.loadInterstitial(this, adLoadCallback);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.piece);

        puzzleArea = (FrameLayout)findViewById(R.id.puzzleArea);
        adContainer = (RelativeLayout)findViewById(R.id.adContainer);
        toggleIcon = (ImageView)findViewById(R.id.BottomEdgeIcon);
        bottomLayout = (RelativeLayout)findViewById(R.id.BottomLayout);

        previewTop = (ImageView)findViewById(R.id.imagePreviewTop);
        nextButton = (ImageButton) findViewById(R.id.nextButton);
        nextLabel = (TextView)findViewById(R.id.nextLabel);
        previewBottom = (ImageView)findViewById(R.id.imagePreviewBottom);
        borderLeft = (ImageView)findViewById(R.id.puzzlePreviewLeft);
        borderRight = (ImageView)findViewById(R.id.puzzlePreviewRight);
        borderTop = (ImageView)findViewById(R.id.puzzlePreviewTop);
        borderBottom = (ImageView)findViewById(R.id.puzzlePreviewBottom);
        previewFrame = (ImageView)findViewById(R.id.puzzlePreviewFrame);
        fullScreenButton = (ImageButton)findViewById(R.id.fullScreenButton);
        boardLayout = (FrameLayout)findViewById(R.id.boardLayout);
        modePanel = (FrameLayout) findViewById(R.id.modesPanel);
        hintButton = (Button) findViewById(R.id.gameHint);
        solveButton = (Button) findViewById(R.id.gameSolve);




        // show the hint and solve buttons when enabled
        if ( PuzzleUtils.shouldShowHintButtons(this) ) {
            hintButton.setVisibility(View.VISIBLE);
            solveButton.setVisibility(View.VISIBLE);
        }

        imageReady = true;
        startTime = System.currentTimeMillis();

        //get extras if any, or do something with intent in general.
        Bundle extras = getIntent().getExtras();

        // The intent must carry extras and a packageName extra; if either is missing, these calls
        // throw NullPointerException.
        imageNum = extras.getInt("imageNum");
        packageName = extras.get("packageName").toString();
        this.imageCount = extras.getInt("imagesCount");

        progressBars = new ProgressBar[6];
        progressBars[0] = (ProgressBar)findViewById(R.id.progress3);
        progressBars[1] = (ProgressBar)findViewById(R.id.progress8);
        progressBars[2] = (ProgressBar)findViewById(R.id.progress4);
        progressBars[3] = (ProgressBar)findViewById(R.id.progress15);
        progressBars[4] = (ProgressBar)findViewById(R.id.progress5);
        progressBars[5] = (ProgressBar)findViewById(R.id.progress24);
        // A saved solved flag gives 100; otherwise the bar shows the share of saved tiles that sit
        // at their own index.
        for (int i = 0; i < 6; i++) {
            int gameMode = GameModes.modeFor(i + 3);
            int progress;
            if (getApplicationContext().getSharedPreferences((String) null, 0).getBoolean(PuzzleUtils.puzzleKey(packageName, imageNum, gameMode), false)) {
                progress = 100;
            } else {
                progress = 0;
            }
            progressValues[i] = progress;
            if (progress == 100) {
                progressBars[i].setProgress(100);
            } else {
                // percentage of tiles saved at their own position
                SharedPreferences prefs = getApplicationContext().getSharedPreferences((String) null, 0);
                int size = PuzzleUtils.gridSizeFor(gameMode);
                int tileCount = size * size;
                int placed = 0;
                for (int tile = 0; tile < tileCount; tile++) {
                    // The default of -1 never equals a tile index, so an unsaved tile counts as
                    // out of place.
                    if (prefs.getInt(PuzzleUtils.puzzleKey(packageName, imageNum, gameMode) + "tile" + tile, -1) == tile) {
                        placed++;
                    }
                }
                // Example: 6 of 9 tiles in place gives 6 / 9 * 100 = 66.67, truncated to 66.
                progressValues[i] = (int) ((float) placed / tileCount * 100.0f);
                progressBars[i].setProgress(progressValues[i]);
            }
        }

        // restore the full screen preference
        if((fullScreen = (getApplicationContext().getSharedPreferences((String) null, 0)).getBoolean("FullScreenState", true)) ) {
            fullScreenButton.setImageResource(R.drawable.ic_fullscreen_exit_white_24dp);
        } else {
            fullScreenButton.setImageResource(R.drawable.ic_fullscreen_white_24dp);
        }

        // load the current image
        if(packageName.equals("Demo"))
            sourceBitmap = BitmapLoader.getInstance().loadDemo(ImagePuzzle.this, imageNum, "images", getResources().getBoolean(R.bool.large_device), packageName);
        else
            sourceBitmap = BitmapLoader.getInstance().load(ImagePuzzle.this, imageNum, "images", getResources().getBoolean(R.bool.large_device), packageName);

        // Starts loading an interstitial early so that nextImage may find one ready.
        AdManager.getInstance(this).loadInterstitial(this, adLoadCallback);

        // With imageNum already at or past imageCount there is no next image to offer.
        if(imageNum >= this.imageCount){
            nextButton.setVisibility(View.INVISIBLE);
            nextLabel.setVisibility(View.INVISIBLE);
        }

        adView = new AdView( this );
        adView.setId( R.id.adView );

        // Get the width of the device's screen in pixels
        Display disp = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        disp.getMetrics(metrics);
        // The adaptive banner takes its width in dp: 1080 pixels at density 2.75 gives 392.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, (int) (metrics.widthPixels / metrics.density));
        adView.setAdSize(adSize);
        adView.setAdUnitId(getString(R.string.admob_ad_unit_banner_key));
        adContainer.addView( adView );


        // reposition the top frame
        RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams)bottomLayout.getLayoutParams();
        // bottomLayout is placed below the banner, which is added above with id R.id.adView.
        bottomLayoutParams.addRule( RelativeLayout.BELOW, R.id.adView );
        adContainer.requestLayout();

        AdManager.getInstance(this).loadBanner(this, adView );

        // Same measurement as in nextImage, so the scaling below has real dimensions.
        if(screenHeight==-1 || screenWidth==-1 ){
            DisplayMetrics dimension = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics( dimension );
            int h = dimension.heightPixels;
            int w = dimension.widthPixels;
            screenWidth = w;
            screenHeight = h;
        }
        if (fullScreen && screenHeight != -1 && screenWidth != -1)
            sourceBitmap = PuzzleUtils.scaleBitmap(sourceBitmap, screenWidth, screenHeight);

        previewTop.setImageBitmap( sourceBitmap );
        previewBottom.setImageBitmap( sourceBitmap );

        // run the layout task once the container has been laid out
        adContainer.post(new LayoutRunnable(ImagePuzzle.this, 2));

        //SET LISTENERS ON IMAGE VIEWS
        toggleIcon.setOnTouchListener(new TileTouchListener(this, 0));
        previewTop.setOnClickListener(new ImageClickListener(this, 0));
        previewBottom.setOnClickListener(new ImageClickListener(this, 1));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    // Moves the tile being dragged and, on release, swaps it with the tile it was dropped on.
    @Override
    public final boolean onTouchEvent(MotionEvent motion){

        // Multi-touch or a drop already in progress is consumed without moving anything.
        if(motion.getPointerCount() > 1 || touchLocked){
            System.out.println("Multitouch detected!");
            return true;
        } else {
            //single touch
            if(solved){return true;}//no dragging when solved

            if(draggedView == null){return true;}

            //note think of action as finger state, ie: down, up, hover etc.
            int action = motion.getAction();
            switch (action) {

                case MotionEvent.ACTION_DOWN: {

                    // Recording the start bounds marks the drag as begun; a release without them
                    // is ignored.
                    dragStartRect = new Rect(draggedView.getLeft(), draggedView.getTop(), draggedView.getRight(), draggedView.getBottom());

                    // bringToFront also moves the view to the end of boardLayout's child list.
                    draggedView.bringToFront();//draw it over other views

                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    touchLocked = true;
                    if(motion.getPointerCount() > 1 ){
                        System.out.println("Multitouch detected!");
                        touchLocked = false;
                        return true;
                    }
                    if(draggedView == null){
                        touchLocked = false;
                        return true;
                    }
                    if(dragStartRect == null){
                        touchLocked = false;
                        return true;
                    }

                    // These are the current bounds after ACTION_MOVE has moved the tile.
                    Rect dragRect = new Rect(draggedView.getLeft(), draggedView.getTop(), draggedView.getRight(), draggedView.getBottom());
                    ArrayList<View> intersecting = new ArrayList<View>();
                    for (int i = 0; i < boardLayout.getChildCount(); i++) {

                        View child = boardLayout.getChildAt(i);


                        if (child.getId() != draggedView.getId()) {

                            Rect r = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());

                            // A candidate must contain the dragged tile's center, so a tile only a
                            // little overlapped is not a target.
                            if (Rect.intersects(r, dragRect) && r.contains(dragRect.centerX(), dragRect.centerY()))
                                intersecting.add(child);
                        }

                    }

                    View bestIntersect = null;
                    // Any real distance on screen is below this start value, so the first
                    // candidate is always taken.
                    float distance = 10000000;
                    for (View child : intersecting) {

                        Rect r2 = new Rect(child.getLeft(), child.getTop(), child.getLeft() + child.getWidth(), child.getTop() + child.getHeight());

                        // Among candidates, the one whose center is nearest the dragged tile's
                        // center wins.
                        float distance2 = (float) Math.abs(Math.sqrt(Math.pow(r2.centerX() - dragRect.centerX(), 2) + Math.pow(r2.centerY() - dragRect.centerY(), 2)));

                        if (distance2 < distance) {

                            distance = distance2;
                            bestIntersect = child;

                        }
                    }


                    if (bestIntersect != null) {

                        // Both tags are home slots; swapping their tileOrder entries swaps the
                        // slots they occupy: with identity order, dropping tile 2 on tile 5 makes
                        // tileOrder[2] = 5 and tileOrder[5] = 2, and each view takes that slot's
                        // params.
                        int pos1 = Integer.parseInt(draggedView.getTag().toString());
                        int pos2 = Integer.parseInt(bestIntersect.getTag().toString());

                        int buff = tileOrder[pos1];
                        tileOrder[pos1] = tileOrder[pos2];
                        tileOrder[pos2] = buff;

                        draggedView.setLayoutParams( tileLayoutParams[ tileOrder[pos1] ] );
                        bestIntersect.setLayoutParams(  tileLayoutParams[ tileOrder[pos2] ]  );

                        boolean unSolved = false;

                        // The board is solved only when every tile sits in its home slot.
                        for(int i=0; i < gridSize * gridSize; i++){
                            if(tileOrder[i] != i){
                                unSolved = true;
                                break;
                            }
                        }
                        if(!unSolved){
                            solved = !unSolved;
                            SharedPreferences prefs = getApplicationContext().getSharedPreferences((String) null, 0);//get shared preferences
                            SharedPreferences.Editor editor = prefs.edit();
                            // This flag is what onCreate reads to show a mode's bar at 100.
                            editor.putBoolean(PuzzleUtils.puzzleKey(packageName, imageNum, mode), true);
                            editor.commit();

                            long time = (System.currentTimeMillis() - startTime)/1000;

                            // After 2000 ms a DelayedCompletionTask runs with the menu state and
                            // controller.
                            new Handler().postDelayed(new DelayedCompletionTask(menuOpen, menuController, ImagePuzzle.this, 12, 0), 2000);
                            Toast.makeText(this, getResources().getString(R.string.complete), Toast.LENGTH_SHORT).show();

                            ImageView photo = new ImageView(this);
                            photo.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            if(boardLayout != null){
                                // The added photo is one eighth of the board in each direction and
                                // sits at the bottom.
                                FrameLayout.LayoutParams boardLayoutParams = new FrameLayout.LayoutParams(boardLayout.getWidth()/8, boardLayout.getHeight()/8);
                                boardLayoutParams.gravity = Gravity.BOTTOM;
                                photo.setLayoutParams(boardLayoutParams);
                            }

                            boardLayout.addView(photo);

                            findViewById(R.id.puzzleUnlockPending).setVisibility(View.VISIBLE);
                        }

                        draggedView = null;
                        dragStartRect = null;
                        // The order is saved after every successful drop, solved or not.
                        PuzzleUtils.saveTileOrder(this, solved, packageName, imageNum, this.gridSize, mode, tileOrder);

                    } else {

                        // With no target under the center, the tile goes back to the slot it came
                        // from.
                        snapBack( draggedView );
                        draggedView = null;
                        dragStartRect = null;
                    }

                    touchLocked = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {

                    if(draggedView == null){return true;}

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams( draggedView.getWidth(), draggedView.getHeight());
                    // The tile is centered under the finger, relative to the board: x 500, width
                    // 192 and a board left edge of 100 give a left margin of 500 - 96 - 100 = 304.
                    lp.leftMargin = (int) motion.getX() - lp.width /2 - boardLayout.getLeft();
                    lp.topMargin = (int) motion.getY() - lp.height /2 - boardLayout.getTop();
                    lp.gravity = Gravity.TOP;

                    draggedView.setLayoutParams(lp);

                    break;
                }
            }
        }

        return true;

    }

    @Override
    public final void onStart() {
        super.onStart();

    }

    /**
     * Maps the pressed button's id to a mode from 1 to 6; an id that matches none leaves mode
     * unchanged, which still drives the sizing below.
     */
    public void setMode(View v) {

        if( v.getId() == R.id.makeGame8 ){
            mode = 1;
        }else if( v.getId() == R.id.makeGame4 ){
            mode = 2;
        }

        if( v.getId() == R.id.makeGame3 ){
            mode = 3;
        }
        if( v.getId() == R.id.makeGame5 ){
            mode = 4;
        }

        if( v.getId() == R.id.makeGame6 ){
            mode = 5;
        }

        if( v.getId() == R.id.makeGame7 ){
            mode = 6;
        }

        // New arrays sized for the grid replace any from an earlier mode, so buildBoard must run
        // before tiles are touched.
        gridSize = PuzzleUtils.gridSizeFor(mode);
        tileOrder = new int[gridSize * gridSize];
        tileLayoutParams = new FrameLayout.LayoutParams[ gridSize*gridSize ];
        SharedPreferences prefs = getApplicationContext().getSharedPreferences((String) null, 0);
        String firstTileKey = PuzzleUtils.puzzleKey(packageName, imageNum, mode)+"tile0";
        // With saved progress, resetBoard builds the board and sets shuffled to true; without it,
        // shuffled is false and the board is built and shuffled below.
        if (prefs.contains(firstTileKey))
            resetBoard();
        else {
            shuffled = false;
            AdStateStore.stateFor(this, true);
            AdStateStore.stateFor(this, false).adShown = false;
        }
        // The ads flag is only written for a puzzle that has no saved progress yet.
        if( !prefs.contains(firstTileKey) ){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("CanDisplayAds", true);
            editor.commit();

        }

        if ( !shuffled ) {
            buildBoard();
            shuffleTiles();
        }

        // The mode panel is hidden once a mode is set, which also changes what the back button
        // does.
        modePanel.setVisibility(View.GONE);
    }

    public void home (View v){
        finish();
    }

    public void install (View v){

        // The install prompt carries an intent for HomeActivity that starts a new task and clears
        // the old one, with request code 0 and the referrer "InstantApp".
        InstantApps.showInstallPrompt(this, new Intent(this, HomeActivity.class).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK),
                0, "InstantApp");

    }

    @Override
    public final void onBackPressed() {
        if (!backEnabled)
            return;
        // While the mode panel is showing, back leaves the activity; otherwise it closes the
        // preview or toggles the menu.
        if (modePanel.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
            finish();
            return;
        }
        if( previewVisible ){
            previewBottom.setVisibility (View.GONE);
            previewVisible = false;
        } else if(menuOpen){
            menuController.expand();
        } else {
            menuController.collapse();
        }
        updateToggleIcon();

    }

    @Override
    public final void onPause() {

        super.onPause();

        // A drag left unfinished when the activity pauses is put back in its slot so the board is
        // not left with a loose tile.
        if(draggedView != null && dragStartRect != null){

            snapBack( draggedView );
            draggedView = null;
            dragStartRect = null;
        }

    }

    @Override
    public final void onStop() {

        // Same cleanup as in onPause, run before the superclass stops the activity.
        if(draggedView != null && dragStartRect != null){

            snapBack( draggedView );
            draggedView = null;
            dragStartRect = null;
        }

        super.onStop();

    }

    @Override
    public final void onDestroy() {
        // sourceBitmap must be non-null here, or recycle throws NullPointerException.
        sourceBitmap.recycle();
        sourceBitmap = null;
        super.onDestroy();
    }

    @Override
    public final void onWindowFocusChanged( boolean focus ) {

        // Returns without calling the superclass whenever boardLayout has been assigned; the build
        // below only runs before onCreate sets it.
        if(boardLayout != null){
            return;
        }
        this.buildBoard();
        if(!shuffled)shuffleTiles();

        super.onWindowFocusChanged( focus );

    }


    /**
     * Rebuilds the board in solved order, shuffles it, and clears solved; the saved tile order and
     * solved flag in preferences are left as they are.
     */
    public void resetGame( View v ) {

        boardLayout.removeAllViews();
        this.buildBoard();
        this.shuffleTiles();
        menuController.expand();
        updateToggleIcon();
        solved = false;

    }
}
