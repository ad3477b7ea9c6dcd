package com.solrovik.app;

/**
 * Simple transferer to report to the activity
 * */
public interface PuzzleCallback {
    /**
     * PuzzleAdapter calls this with true after a drop puts every piece back in its original place.
     */
    void response(boolean result);
}
