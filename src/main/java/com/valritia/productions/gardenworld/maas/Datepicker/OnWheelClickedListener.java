package com.valritia.productions.gardenworld.maas.Datepicker;

/**
 * Wheel item click listener interface.
 * The onItemClicked() method is called whenever a wheel item is clicked
 */
public interface OnWheelClickedListener {
	
	/**
	 * Callback method to be invoked when current item clicked
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
