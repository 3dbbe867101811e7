/*
 * Keeps the app's distance unit, Imperial or Metric, in a static field that is read once from
 * private preferences when the class loads, falling back to a choice made from the device locale's
 * country. Distances are taken to be in miles, and the two convert methods scale by 1.609344 only
 * when the unit is Metric. setUnit writes each change straight back to preferences.
 */
package com.selnovia.colordatingnew;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

class UnitLocale {

    /**
     * This is read when the class loads, so MyApplication must already have a context before any
     * member here is first used.
     */
    private static Unit format = getUnitFormat();

    private static Unit getDefault() {
        return getFrom(Locale.getDefault());
    }

    /**
     * Only the US, LR and MM country codes give Imperial; an empty code or any other code gives
     * Metric.
     */
    private static Unit getFrom(Locale locale) {
        String countryCode = locale.getCountry();
        if (countryCode.contains("US")) {
            return Unit.Imperial;
        }
        if (countryCode.contains("LR")) {
            return Unit.Imperial;
        }
        if (countryCode.contains("MM")) {
            return Unit.Imperial;
        }
        return Unit.Metric;
    }

    private static Unit getUnitFormat() {
        final SharedPreferences prefs =
                MyApplication.getContext().getSharedPreferences("UnitManager",
                        Context.MODE_PRIVATE);
        int unitValue = prefs.getInt("unit_format", getDefault().getValue());
        // A stored 0 means Imperial and any other number means Metric.
        return unitValue == 0 ? Unit.Imperial : Unit.Metric;
    }

    private static void saveUnitFormat() {
        final SharedPreferences.Editor editor =
                MyApplication.getContext().getSharedPreferences("UnitManager",
                        Context.MODE_PRIVATE).edit();
        editor.putInt("unit_format", format.getValue());
        editor.commit();
    }

    public static Double convertDistance(Double distance) {
        if (format == Unit.Metric) return distance * 1.609344;
        return distance;
    }

    public static Double reconvertDistanceToMiles(Double distance) {
        if (format == Unit.Metric) return distance / 1.609344;
        return distance;
    }

    public static String getDistanceUnit(Boolean abbreviation) {
        if (format == Unit.Metric) return abbreviation ? "km" : "kilometers";
        return abbreviation ? "mi" : "miles";
    }

    public static void setUnit(Unit unit) {
        format = unit;
        saveUnitFormat();
    }

    public static Unit getUnit() {
        return format;
    }
}
