/*
 * Creates threads that all get one fixed name and the same daemon flag, so every thread from one
 * factory carries an identical name instead of a numbered one.
 */
package app.concurrent;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
	public final String threadName;
	public final boolean daemon;

	public NamedThreadFactory(String threadName, boolean daemon) {
		this.threadName = threadName;
		this.daemon = daemon;
	}

	@Override
	public final Thread newThread(Runnable runnable) {
		Thread thread;
		(thread = new Thread(runnable, this.threadName)).setDaemon(this.daemon);
		return thread;
	}
}
