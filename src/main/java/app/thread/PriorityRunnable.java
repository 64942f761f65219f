package app.thread;

import android.os.Process;

/** Runs the wrapped task with background thread priority. */
public final class PriorityRunnable implements Runnable {

    public final Runnable task;

    public PriorityRunnable(Runnable task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // Lowers the calling thread itself, and the priority stays lowered after the task returns.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        task.run();
    }

}
