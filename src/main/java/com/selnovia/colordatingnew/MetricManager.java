/*
 * Formats a distance as a whole number in the user's local unit with its unit label, blank for
 * zero or less and capped at CurrentUser.MAX_SEEK_RANGE.
 */
package com.selnovia.colordatingnew;

public class MetricManager {
    public static String getDistanceInLocalMetrics(Double distance) {
        // The unit label is abbreviated by default.
        return getDistanceInLocalMetrics(distance, true);
    }

    public static String getDistanceInLocalMetrics(Double distance, Boolean abbreviated) {
        String result = "";
        // intValue drops the fraction, so 0.9 becomes 0 and gives an empty string; a null distance
        // throws when it is unboxed.
        int intDistance = distance.intValue();

        if (intDistance <= 0) {
            result = "";
        } else if (intDistance <= (int) CurrentUser.MAX_SEEK_RANGE) {
            result = UnitLocale.convertDistance((double) intDistance).intValue() + " " + UnitLocale.getDistanceUnit(abbreviated);
        } else {
            // Anything above the maximum is shown as the maximum itself; the unit conversion runs
            // after the truncation, and its result is truncated again.
            intDistance = (int) CurrentUser.MAX_SEEK_RANGE;
            result = UnitLocale.convertDistance((double) intDistance).intValue() + " " + UnitLocale.getDistanceUnit(abbreviated);
        }
        return result;
    }
}
