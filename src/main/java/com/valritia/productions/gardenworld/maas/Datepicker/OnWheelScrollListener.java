package com.valritia.productions.gardenworld.maas.Datepicker;

/**
 * Wheel scrolled listener interface. <br>
 * The onScrollingStarted() and onScrollingFinished() methods are called
 * when wheel scrolling started and finished.
 */
public interface OnWheelScrollListener {
	
	/**
	 * Callback method to be invoked when wheel scrolling started
	 * @param wheel the wheel view
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when wheel scrolling finished
	 * @param wheel the wheel view
	 */
	void onScrollingFinished(WheelView wheel);
}
