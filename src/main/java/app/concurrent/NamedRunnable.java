package app.concurrent;

public abstract class NamedRunnable implements Runnable {
	public final String threadName;

	public NamedRunnable(String format, Object... args) {
		// The name is formatted once at construction, not on each run.
		this.threadName = String.format(format, args);
	}

	// Runs the work under threadName, then restores the previous thread name.
	@Override
	public final void run() {
		String previousName = Thread.currentThread().getName();
		Thread.currentThread().setName(this.threadName);

		try {
			this.doWork();
		} finally {
			// Runs in finally so the old name returns even when doWork throws.
			Thread.currentThread().setName(previousName);
		}
	}

	public abstract void doWork();
}
