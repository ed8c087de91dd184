package com.torbetia.utilities;

import java.io.File;
import java.io.FilenameFilter;

/**
 * WildFilter implements FileNameFilter interface and can be used as an
 * input to the File.list method.
 * The wildcard filter can be inverted with the 'not' variable.
 */
public class WildFilter implements FilenameFilter
{
	private                   String filter;
	private                  boolean not;

	/**
	 * Leaves filter null and not false; set a filter before accept is used.
	 */
	public WildFilter()
	{
	}
	/**
	 * Constructor for setting filter and has the ability to invert the filter
	 */
	public WildFilter(String sFilter, boolean bNot)
	{
		filter = sFilter;
		not = bNot;
	}
	/**
	 * Specifies a filter to be used with accept
	 * @param sFilter - the string you want to filter by
	 * @param bNot inverts filter or not depending on whether it is true or false
	 */
	public void setFilter(String sFilter, boolean bNot)
	{
		filter = sFilter;
		not = bNot;
	}
	public boolean accept(File dir, String name)
	{
		// dir is not used; only the bare file name is matched against the wildcard filter.
		boolean returnValue = StringUtils.wildcardStringEquals(filter, name, false);
		// With not set, the filter selects every name that does not match.
		if(not)
			returnValue = !returnValue;
		return returnValue;
	}
	public String getFilter() { return filter; }
	public void setFilter(String filter) { this.filter = filter; }
	public boolean isNot() { return not; }
	public void setNot(boolean not) { this.not = not; }
} // End WildFilter class
