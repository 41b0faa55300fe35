package fr.quavero.api.utils;

import fr.quavero.api.QuaveroAPI;

import java.util.Comparator;

/**
 * Null-tolerant parsing, comparison and defaulting for boxed numbers; null always sorts below any
 * value.
 */
public class NumberUtils {

    static {
        // Runs once on first use of this class, before any of its methods.
        QuaveroAPI.validate();
    }

    /**
     * Parse text to int value.
     */
    public static int parseInt(String string, int fallback) {
        // A null or malformed string returns fallback, as does one outside the int range such as
        // "2147483648". Surrounding spaces are not trimmed, so " 12" also falls back.
        try {
            fallback = Integer.parseInt(string);
        } catch (NumberFormatException e) {
            // Do nothing
        }
        return fallback;
    }

    /**
     * Parse text to long value.
     */
    public static long parseLong(String string, long fallback) {
        // Same rules as parseInt but with the long range; "9223372036854775808" returns fallback.
        try {
            fallback = Long.parseLong(string);
        } catch (NumberFormatException e) {
            // Do nothing
        }
        return fallback;
    }

    /**
     * Parse text to Float value.
     */
    public static float parseFloat(String string, float fallback) {
        // Float.parseFloat trims whitespace, so " 1.5 " gives 1.5. A null string returns
        // fallback.
        try {
            fallback = Float.parseFloat(string);
        } catch (NumberFormatException | NullPointerException e) {
            // Do nothing
        }
        return fallback;
    }

    /**
     * Parse text to Double value.
     */
    public static double parseDouble(String string, double fallback) {
        // Same as parseFloat: whitespace is trimmed, and null returns fallback.
        try {
            fallback = Double.parseDouble(string);
        } catch (NumberFormatException | NullPointerException e) {
            // Do nothing
        }
        return fallback;
    }

    /**
     * Parse text to Double value.
     */
    public static Double parseDouble(String string) {
        // The null literal binds to the boxed overload, so malformed text yields null rather than
        // a number.
        return parseDouble(string, null);
    }

    /**
     * Parse text to Double value.
     */
    public static Double parseDouble(String string, Double fallback) {
        try {
            fallback = Double.parseDouble(string);
        } catch (NumberFormatException | NullPointerException e) {
            // Do nothing
        }
        return fallback;
    }

    // Double

    /**
     * Compares two java.lang.Double objects.
     *
     * @return true, if equal
     */
    public static boolean equals(Double value1, Double value2) {
        // Uses compareTo, not ==, so NaN equals NaN and 0.0 does not equal -0.0. Two nulls are
        // equal.
        return compare(value1, value2) == 0;
    }

    /**
     * Compares two java.lang.Double objects.
     * <p/>
     * A null value is always considered lower than a non-null value.
     *
     * @return An integer < 0 if lhs is less than rhs, 0 if they are
     * equal, and > 0 if lhs is greater than rhs..
     */
    public static int compare(Double value1, Double value2) {
        // Double.compareTo places NaN above every number and -0.0 below 0.0.
        return value1 == null && value2 == null ? 0 : value1 == null && value2 != null ? -1 : value1 != null && value2 == null ? 1 : value1.compareTo(value2);
    }

    /**
     * Returns the value of this object if not null, or the given other primitive value
     * otherwise.
     *
     * @param value the value
     * @param or the value to be returned if value is null
     * @return value if not null, otherwise or
     */
    public static double valueOr(Double value, double or) {
        return value != null ? value.doubleValue() : or;
    }

    /**
     * Indicates whether this value is empty, i.e. null or equal to the given empty value.
     *
     * @param value the value
     * @param emptyValue the value to be considered as empty
     * @return {@code true} if value is null or equal to emptyValue, or {@code false} otherwise
     */
    public static boolean isEmpty(Double value, double emptyValue) {
        // Uses primitive ==, unlike equals. With a NaN emptyValue nothing is ever empty, not even
        // null. With 0.0, a value of -0.0 counts as empty.
        return valueOr(value, emptyValue) == emptyValue;
    }

    /**
     * Simple comparator for {@code Double} objects. Can deal with null's.
     */
    public static class DoubleComparator implements Comparator<Double> {

        /* (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        @Override
        public int compare(Double lhs, Double rhs) {
            return NumberUtils.compare(lhs, rhs);
        }
    }

    /**
     * Compares two java.lang.Integer objects.
     *
     * @return true, if equal
     */
    public static boolean equals(Integer value1, Integer value2) {
        return compare(value1, value2) == 0;
    }

    /**
     * Compares two java.lang.Integer objects.
     * <p/>
     * A null value is always considered lower than a non-null value.
     *
     * @return An integer < 0 if lhs is less than rhs, 0 if they are
     * equal, and > 0 if lhs is greater than rhs..
     */
    public static int compare(Integer value1, Integer value2) {
        // Integer.compareTo does not subtract, so extreme values cannot overflow the sign.
        return value1 == null && value2 == null ? 0 : value1 == null && value2 != null ? -1 : value1 != null && value2 == null ? 1 : value1.compareTo(value2);
    }

    /**
     * Returns the value of this object if not null, or the given other primitive value
     * otherwise.
     *
     * @param value the value
     * @param or the value to be returned if value is null
     * @return value if not null, otherwise or
     */
    public static int valueOr(Integer value, int or) {
        return value != null ? value.intValue() : or;
    }

    /**
     * Indicates whether this value is empty, i.e. null or equal to the given empty value.
     *
     * @param value the value
     * @param emptyValue the value to be considered as empty
     * @return {@code true} if value is null or equal to emptyValue, or {@code false} otherwise
     */
    public static boolean isEmpty(Integer value, int emptyValue) {
        return valueOr(value, emptyValue) == emptyValue;
    }

    /**
     * Simple comparator for {@code Integer} objects. Can deal with null's.
     */
    public static class IntegerComparator implements Comparator<Integer> {

        /* (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        @Override
        public int compare(Integer lhs, Integer rhs) {
            return NumberUtils.compare(lhs, rhs);
        }
    }

    /**
     * Compares two java.lang.Long objects.
     *
     * @return true, if equal
     */
    public static boolean equals(Long value1, Long value2) {
        return compare(value1, value2) == 0;
    }

    /**
     * Compares two java.lang.Long objects.
     * <p/>
     * A null value is always considered lower than a non-null value.
     *
     * @return An integer < 0 if lhs is less than rhs, 0 if they are
     * equal, and > 0 if lhs is greater than rhs..
     */
    public static int compare(Long value1, Long value2) {
        return value1 == null && value2 == null ? 0 : value1 == null && value2 != null ? -1 : value1 != null && value2 == null ? 1 : value1.compareTo(value2);
    }

    /**
     * Returns the value of this object if not null, or the given other primitive value
     * otherwise.
     *
     * @param value the value
     * @param or the value to be returned if value is null
     * @return value if not null, otherwise or
     */
    public static long valueOr(Long value, long or) {
        return value != null ? value.longValue() : or;
    }

    /**
     * Indicates whether this value is empty, i.e. null or equal to the given empty value.
     *
     * @param value the value
     * @param emptyValue the value to be considered as empty
     * @return {@code true} if value is null or equal to emptyValue, or {@code false} otherwise
     */
    public static boolean isEmpty(Long value, long emptyValue) {
        return valueOr(value, emptyValue) == emptyValue;
    }

    /**
     * Simple comparator for {@code Long} objects. Can deal with null's.
     */
    public static class LongComparator implements Comparator<Long> {

        /* (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        @Override
        public int compare(Long lhs, Long rhs) {
            return NumberUtils.compare(lhs, rhs);
        }

    }

    /**
     * Stateless, so one shared instance serves every caller.
     */
    public static DoubleComparator DOUBLE_COMPARATOR = new DoubleComparator();

    public static IntegerComparator INTEGER_COMPARATOR = new IntegerComparator();

    public static LongComparator LONG_COMPARATOR = new LongComparator();

}
