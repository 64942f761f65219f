/*
 * Orders two strings by String's natural order; a non-String argument throws ClassCastException at
 * the cast.
 */
package app.concurrent;

import java.util.Comparator;

public final class StringComparator implements Comparator {
	@Override
	public final int compare(Object first, Object second) {
		return ((String) first).compareTo((String) second);
	}
}
