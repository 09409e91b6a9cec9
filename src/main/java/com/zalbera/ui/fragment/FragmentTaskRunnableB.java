package com.zalbera.ui.fragment;

/**
 * Calls afterError on the captured subscriber each time run is called.
 */
final class FragmentTaskRunnableB implements Runnable {
    private final ProgressSubscriber task;

    private FragmentTaskRunnableB(ProgressSubscriber task) {
        this.task = task;
    }

    public static Runnable create(ProgressSubscriber task) {
        return new FragmentTaskRunnableB(task);
    }

    @Override
    public void run() {
        task.afterError();
    }
}
