package com.tormerio.filetranslator.activity;

/**
 * Empty Runnable posted to the main-thread Handler from
 * TextTransActivity.onPostCreate.
 */
public final class DelayedNoopTask implements Runnable {
    /**
     * Does nothing when run, so the delayed post has no visible effect.
     */
    @Override
    public final void run() {
        // intentionally empty
    }
}
