package com.valritia.productions.gardenworld.maas.Datepicker;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {	
    
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this adapter via registerDataSetObserver.
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
    
	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
    int getItemsCount();
    
	/**
	 * Get a View that displays an item with the specified index.
	 * 
	 * @param index the item index
	 * @param convertView the old view to reuse if possible
	 * @param parent the parent that this view is attached to
	 * @return the wheel item View
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Get a View that displays the empty item place
	 * 
	 * @param convertView the old view to reuse if possible
	 * @param parent the parent that this view is attached to
	 * @return the empty item View
	 */
    View getEmptyItem(View convertView, ViewGroup parent);
}
