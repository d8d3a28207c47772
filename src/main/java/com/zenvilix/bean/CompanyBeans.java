/*
 * Private id, name and CompanyBean list, with no accessors to read them.
 */
package com.zenvilix.bean;

import java.util.ArrayList;

public class CompanyBeans {
	private int id;
	private String name;
	private ArrayList<CompanyBean> values;

}
