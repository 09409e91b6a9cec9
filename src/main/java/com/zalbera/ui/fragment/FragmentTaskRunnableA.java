package com.zalbera.ui.fragment;

/**
 * Wraps refreshStats so the stats refresh can be handed to anything that takes a Runnable.
 */
final class FragmentTaskRunnableA implements Runnable {
    private final ProgressSubscriber task;

    private FragmentTaskRunnableA(ProgressSubscriber task) {
        this.task = task;
    }

    public static Runnable create(ProgressSubscriber task) {
        return new FragmentTaskRunnableA(task);
    }

    @Override
    public void run() {
        task.refreshStats();
    }
}
