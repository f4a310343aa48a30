/*
 * Callback interface for a date picker that reports either cancellation or a chosen date.
 */
package com.valritia.productions.gardenworld.maas.Datepicker;

public interface IPickDate {
	void onCancelPickDate();
	void onPickDate(int year, int monthOfYear, int dayOfMonth);
}
