/*
 * Holds column-to-value pairs as strings for a database row and renders them as a comma-separated
 * list of col='value' entries.
 */
package com.obbetia.framework.skysdk.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SkyDBContentValues {

	private HashMap<String, String> values = null;

	public SkyDBContentValues() {
		this.values = new HashMap<String, String>();
	}

	/**
	 * Putting a column again replaces its earlier value. Null values are kept and render unquoted.
	 */
	public void put(String col, String value)
	{
		values.put(col, value);
	}

	public String get(String col)
	{
		return values.get(col);
	}

	/**
	 * Returns the map's live key view, so removing a column through it also drops that column's
	 * value.
	 */
	public Set<String> getColumns()
	{
		return values.keySet();
	}

	@Override
	public String toString()
	{
		// Order follows HashMap iteration, not insertion: col1='1111' and col2='2222' render as
		// "col1='1111',col2='2222'" or the reverse, and a null value renders as col=null.
		String strRet = "";
		boolean first = true;
		Iterator<Map.Entry<String, String>> it = values.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = it.next();
			if (first)
				first = false;
			else
				strRet = strRet + ",";

			strRet = strRet + entry.getKey();
			strRet = strRet + "=";
			if (entry.getValue() != null) {
				strRet = strRet + "\'" + entry.getValue() + "\'";
			} else {
				strRet = strRet + entry.getValue();
			}
		}

		return strRet;
	}

	public static void main(String[] args) {
		SkyDBContentValues values = new SkyDBContentValues();
		values.put("col1", "1111");
		values.put("col2", "2222");
		System.out.println("values=" + values.toString());
	}
}
