/*
 * Public fields describing one page of a paged query, with the page's rows held in a BindList.
 */
package com.valritia.productions.gardenworld.maas.common.io.output;

public class QueryData {
	public Object sort;
	public boolean PREVIOUS_PAGE;
	public BindList PAGE_CONTENT;
	public int TOTAL_PAGES;
	public int NUMBER_OF_ELEMENTS;
	public boolean FIRST_PAGE;
	public boolean NEXT_PAGE;
	public int NUMBER;
	public boolean LAST_PAGE;
	public int TOTAL_ELEMENTS;
	public int SIZE;
}
