/*
 * Holds one static x_2.a slot shared across the process, null until assigned.
 */
package app.concurrent;

import v6.x_2;

public abstract class ThreadTraceHolder {
	public static x_2.a handler;
}
