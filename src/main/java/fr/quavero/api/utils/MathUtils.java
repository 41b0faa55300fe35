/*
 * Integer percentage conversions plus sum, average, minimum and maximum over Integer or Long
 * values; the varargs overloads wrap their arguments with Arrays.asList and delegate to the list
 * or collection versions.
 */
package fr.quavero.api.utils;

import fr.quavero.api.QuaveroAPI;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class MathUtils {

	static {
		QuaveroAPI.validate();
	}

	public static int getPercent(int value, int total) {
		// value * 100L is a long, so it cannot overflow int, then float division is truncated,
		// e.g. 1 of 3 gives 33.
		return (int) ((float) (value * 100L) / total);
	}

	public static int getValue(int percent, int total) {
		// The product is formed as a long before the float division, e.g. 25 percent of 200 gives
		// 50.
		return (int) (percent * (long) total / 100f);
	}

	public static Long getAverageLong(Long... values) {
		return getAverageLong(Arrays.asList(values));
	}

	public static long getAverageLong(List<Long> values) {
		long sum = sumLong(values);
		// Integer division truncates the mean, e.g. 1 and 2 give 1; an empty list divides by zero
		// and throws ArithmeticException.
		return sum / values.size();
	}

	public static int getAverageInt(Integer... values) {
		return getAverageInt(Arrays.asList(values));
	}

	public static int getAverageInt(List<Integer> values) {
		int sum = sumInt(values);
		return sum / values.size();
	}

	public static int sum(Integer... values) {
		return sumInt(Arrays.asList(values));
	}

	public static int sumInt(Collection<Integer> values) {
		int sum = 0;
		// Unboxing a null element throws NullPointerException, and the int sum wraps silently on
		// overflow.
		for (int value : values) {
			sum += value;
		}
		return sum;
	}

	public static long sum(Long... values) {
		return sumLong(Arrays.asList(values));
	}

	public static long sumLong(Collection<Long> values) {
		long sum = 0;
		for (long value : values) {
			sum += value;
		}
		return sum;
	}

	public static int max(Integer... values) {
		return maxInt(Arrays.asList(values));
	}

	public static int maxInt(Collection<Integer> values) {
		// With empty input the loop never runs and Integer.MIN_VALUE comes back; the min helpers
		// likewise return their MAX_VALUE start.
		int max = Integer.MIN_VALUE;
		for (int value : values) {
			max = Math.max(max, value);
		}
		return max;
	}

	public static long max(Long... values) {
		return maxLong(Arrays.asList(values));
	}

	public static long maxLong(Collection<Long> values) {
		long max = Long.MIN_VALUE;
		for (long value : values) {
			max = Math.max(max, value);
		}
		return max;
	}

	public static int min(Integer... values) {
		return minInt(Arrays.asList(values));
	}

	public static int minInt(Collection<Integer> values) {
		int min = Integer.MAX_VALUE;
		for (int value : values) {
			min = Math.min(min, value);
		}
		return min;
	}

	public static long min(Long... values) {
		return minLong(Arrays.asList(values));
	}

	public static long minLong(Collection<Long> values) {
		long min = Long.MAX_VALUE;
		for (long value : values) {
			min = Math.min(min, value);
		}
		return min;
	}

}
