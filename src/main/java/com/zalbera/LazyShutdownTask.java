/*
 * A Runnable that holds one JSApplication and calls its shutdownFromTask; lazyShutdown posts it
 * with a four-second delay and cancelLazyShutdown removes it.
 */
package com.zalbera;

final class LazyShutdownTask implements Runnable {
    private final JSApplication app;
    private LazyShutdownTask(JSApplication app) {
        this.app = app;
    }

    public static Runnable create(JSApplication app) {
        return new LazyShutdownTask(app);
    }

    @Override
    public void run() {
        app.shutdownFromTask();
    }
}
