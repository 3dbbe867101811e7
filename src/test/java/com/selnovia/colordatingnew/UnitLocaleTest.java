/*
 * Switches the static unit to Imperial and then to Metric, checking under each the value stored in
 * preferences, the conversion both ways, the short and long labels, and MetricManager's
 * whole-number text. The second test covers the upper cap and the empty text for small distances.
 * The unit in force before each test is captured when the test object is made and restored
 * afterwards, so the static setting doesn't carry into other tests.
 */
package com.selnovia.colordatingnew;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The distance rules: UnitLocale's conversion, labels and stored unit, and MetricManager's text. */
@RunWith(RobolectricTestRunner.class)
public class UnitLocaleTest {
    private final Unit before = UnitLocale.getUnit();

    @After
    public void restoreUnit() {
        UnitLocale.setUnit(before);
    }

    private static int storedUnit() {
        // -1 is the default when nothing is stored; the assertions expect 0 for Imperial and 1 for
        // Metric.
        return RuntimeEnvironment.getApplication().getSharedPreferences("UnitManager", 0).getInt("unit_format", -1);
    }

    @Test
    public void imperialKeepsMilesAndMetricConvertsBothWaysWithItsLabels() {
        UnitLocale.setUnit(Unit.Imperial);
        assertEquals(0, storedUnit());
        assertEquals(10.0, UnitLocale.convertDistance(10.0), 0);
        assertEquals(10.0, UnitLocale.reconvertDistanceToMiles(10.0), 0);
        assertEquals("mi", UnitLocale.getDistanceUnit(true));
        assertEquals("miles", UnitLocale.getDistanceUnit(false));
        // 12.9 miles shows as 12, so the text truncates the distance rather than rounding it.
        assertEquals("12 mi", MetricManager.getDistanceInLocalMetrics(12.9));
        assertEquals("1000 miles", MetricManager.getDistanceInLocalMetrics(1000.0, false));

        UnitLocale.setUnit(Unit.Metric);
        assertEquals(1, storedUnit());
        // 10 miles × 1.609344 = 16.09344 km; reconverting that value gives 10 miles back.
        assertEquals(16.09344, UnitLocale.convertDistance(10.0), 1e-9);
        assertEquals(10.0, UnitLocale.reconvertDistanceToMiles(16.09344), 1e-9);
        assertEquals("km", UnitLocale.getDistanceUnit(true));
        assertEquals("kilometers", UnitLocale.getDistanceUnit(false));
        assertEquals("16 km", MetricManager.getDistanceInLocalMetrics(10.0));
        assertEquals("1 kilometers", MetricManager.getDistanceInLocalMetrics(1.0, false));
    }

    @Test
    public void distancesPastTheMaximumAreCappedAndZeroOrNegativeGiveNothing() {
        UnitLocale.setUnit(Unit.Imperial);
        // 1001 miles shows as 1000; 0.9 would truncate to 0 and gives empty text, as do 0 and
        // negative values.
        assertEquals("1000 mi", MetricManager.getDistanceInLocalMetrics(1001.0));
        assertEquals("", MetricManager.getDistanceInLocalMetrics(0.9));
        assertEquals("", MetricManager.getDistanceInLocalMetrics(-3.0));

        UnitLocale.setUnit(Unit.Metric);
        // 5000 miles gives 1609, matching 1000 miles converted (1609.344 km) and truncated.
        assertEquals("1609 km", MetricManager.getDistanceInLocalMetrics(5000.0));
        assertEquals("", MetricManager.getDistanceInLocalMetrics(0.0, false));
    }
}
