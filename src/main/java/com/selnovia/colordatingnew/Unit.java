package com.selnovia.colordatingnew;

/**
 * Distance unit. getValue() is what UnitLocale stores and the index AppSettings lists it at.
 */
enum Unit {
    Imperial(0),
    Metric(1);

    private int value;

    Unit(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
