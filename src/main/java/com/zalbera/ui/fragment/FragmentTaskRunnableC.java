package com.zalbera.ui.fragment;

/**
 * Defers afterCompleted on the given subscriber until this Runnable is executed.
 */
final class FragmentTaskRunnableC implements Runnable {
    private final ProgressSubscriber task;

    private FragmentTaskRunnableC(ProgressSubscriber subscriber) {
        this.task = subscriber;
    }

    public static Runnable create(ProgressSubscriber task) {
        return new FragmentTaskRunnableC(task);
    }

    @Override
    public void run() {
        task.afterCompleted();
    }
}
