package modes;

/**
 * The modes that ImagePuzzle.setMode gives the buttons makeGame3 to makeGame8.
 */
public final class GameModes {
    // MODES[n - 3] is the mode of button makeGame<n>.
    private static final int[] MODES = {3, 2, 4, 5, 6, 1};

    private GameModes() {
    }

    public static int modeFor(int gridSize) {
        return MODES[gridSize - 3];
    }
}
