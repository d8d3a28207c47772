/*
 * Pairs one criterion id with the list of value ids chosen for it.
 */
package com.zenvilix.bean;

import java.util.ArrayList;

public class FilterCriteria {	
	public int criteriaId;
	public ArrayList<Integer> criteriaValueIds;
}
