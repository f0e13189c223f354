/*
 * Counts the images bundled under the Demo asset package. It then starts ImagePuzzle on image 1 of
 * Demo with that count, and finishes so the launcher does not stay on the back stack.
 */
package com.torvalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

/**
 * The launcher: opens the puzzle on the Demo package's first image.
 */
public class HomeActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays 0 if listing the assets throws; the puzzle still starts.
        int imagesCount = 0;
        try {
            imagesCount = getAssets().list("packages/Demo/images").length;
        } catch (IOException e) {
            Log.e("Puzzle", e.getMessage());
        }
        startActivity(new Intent(this, ImagePuzzle.class)
                .putExtra("packageName", "Demo")
                .putExtra("imageNum", 1)
                .putExtra("imagesCount", imagesCount));
        finish();
    }
}
