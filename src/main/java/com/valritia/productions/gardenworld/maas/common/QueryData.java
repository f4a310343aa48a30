/*
 * Carries one page of a paged query result: counts, page-position flags, sort value and the rows
 * in PAGE_CONTENT.
 */
package com.valritia.productions.gardenworld.maas.common;

public class QueryData {
	public int TOTAL_ELEMENTS;
	public int NUMBER_OF_ELEMENTS;
	public int TOTAL_PAGES;
	public int NUMBER;
	public int SIZE;
	public boolean NEXT_PAGE;
	public boolean PREVIOUS_PAGE;
	public boolean FIRST_PAGE;
	public boolean LAST_PAGE;
	public Object sort;
	public BindList PAGE_CONTENT;
}
