/*
 * Fixed set of labels: each constant stores a readable display name that getName returns, e.g.
 * HalfYearSub gives "6 Months Sub".
 */
package com.selnovia.colordatingnew;

enum PremiumAction {
	Discount("Discount Run"),
	MonthSub("1 Month Sub"),
	HalfYearSub("6 Months Sub"),
	YearSub("12 Months Sub"),
	MonthSubDiscount("1 Month Sub Discount"),
	HalfYearSubDiscount("6 Months Sub Discount"),
	YearSubDiscount("12 Months Sub Discount"),
	Success("Success"),
	Fail("Fail"),
	Restored("Restored");


	private String name;

	PremiumAction(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
