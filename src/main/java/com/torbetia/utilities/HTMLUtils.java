package com.torbetia.utilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

/**
 * This class contains various general HTML helper methods.
 * 
 */
public class HTMLUtils
{

	//------------------------------------------------------------------------------------------------
	//	Member Variables
	//------------------------------------------------------------------------------------------------

	/**
	 * The text to display as the selected attribute within HTML elements.
	 */
	private static final String			SELECTED = "selected=\"selected\""; //$NON-NLS-1$

	/**
	 * The text to display if an HTML element is not selected.
	 */
	private static final String			NOT_SELECTED = ""; //$NON-NLS-1$

	//------------------------------------------------------------------------------------------------
	//	Stateless Methods
	//------------------------------------------------------------------------------------------------

	/**
	 * Appropriately sets the selected attribute for the given option depending on whether it matches the selection.
	 * 
	 * @param sOption the value or option to test
	 * @param sSelection the value or option for which to select
	 * @return a <code>String</code> representing the selection
	 */
	public static String isSelected(String sOption, String sSelection)
	{
		String sSelected = NOT_SELECTED;

		if(sOption != null && sSelection != null)
		{
			if(sOption.equals(sSelection))
			{
				sSelected = SELECTED;
			}
		}

		return sSelected;
	}

	/**
	 * Appropriately sets the selected attribute for the given option depending on whether it matches the selection.
	 * 
	 * @param nOption the value or option to test
	 * @param nSelection the value or option for which to select
	 * @return a <code>String</code> representing the selection
	 */
	public static String isSelected(int nOption, int nSelection)
	{
		String sSelected = NOT_SELECTED;

		if(nOption == nSelection)
		{
			sSelected = SELECTED;
		}

		return sSelected;
	}

	/**
	 * Appropriately sets the selected attribute for the given option depending on whether it matches the selection.
	 * 
	 * @param lOption the value or option to test
	 * @param lSelection the value or option for which to select
	 * @return a <code>String</code> representing the selection
	 */
	public static String isSelected(long lOption, long lSelection)
	{
		String sSelected = NOT_SELECTED;

		if(lOption == lSelection)
		{
			sSelected = SELECTED;
		}

		return sSelected;
	}

	/**
	 * Appropriately sets the selected attribute for the given option depending on whether it is contained in the selection.
	 * 
	 * @param oOption the value or option to test
	 * @param alSelected the values to mark as selected
	 * @return a <code>String</code> representing the selection
	 */
	public static String isSelected(Object oOption, List alSelected)
	{
		String sSelected = NOT_SELECTED;

		if(oOption != null && alSelected != null)
		{
			if(alSelected.contains(oOption))
			{
				sSelected = SELECTED;
			}
		}

		return sSelected;
	}

	/**
	 * Creates an HTML menu using the given values and options.
	 * 
	 * @param sName the name of the menu
	 * @param asValues the list of values
	 * @param sSelected the selected value
	 * @param bIsDisabled true if the list is disabled, false otherwise
	 * @return a String representing the menu
	 */
	public static String createSelect(String sName, String[] asValues, String sSelected, boolean bIsDisabled)
	{
		StringBuffer sbRet = new StringBuffer(1024);

		sbRet.append("<select name=\"").append(sName).append("\" ").append(bIsDisabled ? "disabled=\"disabled\" " : "").append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

		if(asValues != null)
		{
			for(int nLoop = 0; nLoop < asValues.length; nLoop++)
			{
				sbRet.append("<option value=\"").append(asValues[nLoop]).append("\" ").append(isSelected(asValues[nLoop], sSelected)).append(" >").append(asValues[nLoop].replace('_', ' ').toLowerCase()).append("</option>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}

		//	end select
		sbRet.append("</select>"); //$NON-NLS-1$

		return sbRet.toString();
	}

	/**
	 * Creates an HTML menu using the given values and options.
	 * 
	 * @param sName the name of the menu
	 * @param asValues the list of values
	 * @param sSelected the selected value
	 * @param sTopOption the top option
	 * @return a String representing the menu
	 */
	public static String createSelect(String sName, String[] asValues, String sSelected, String sTopOption)
	{
		StringBuffer sbRet = new StringBuffer(1024);
		String tempTopOption;

		sbRet.append("<select name=\"").append(sName); //$NON-NLS-1$

		if(sTopOption == null)
		{
			tempTopOption = ""; //$NON-NLS-1$
		}
		else
		{
			tempTopOption = sTopOption.replace('_', ' ').toLowerCase();
		}

		sbRet.append("\">\n").append("<option value=\"") //$NON-NLS-1$ //$NON-NLS-2$
							 .append(tempTopOption).append("\">") //$NON-NLS-1$
							 .append(tempTopOption).append("</option>\n"); //$NON-NLS-1$

		for(int nLoop = 0; nLoop < asValues.length; nLoop++)
		{
			sbRet.append("<option value=\"").append(asValues[nLoop]).append("\" ").append(isSelected(asValues[nLoop], sSelected)).append(" >").append(asValues[nLoop].replace('_', ' ').toLowerCase()).append("</option>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		//	end select
		sbRet.append("</select>"); //$NON-NLS-1$

		return sbRet.toString();
	}
	
	/**
	 * Creates an HTML menu using the given values and options.
	 * 
	 * @param sName the name of the menu
	 * @param anValues the list of values
	 * @param nSelected the selected value
	 * @return a String representing the menu
	 */
	public static String createSelect(String sName, int[] anValues, int nSelected)
	{
		StringBuffer sbRet = new StringBuffer(1024);

		sbRet.append("<select name=\"").append(sName).append("\">\n"); //$NON-NLS-1$ //$NON-NLS-2$

		for(int nLoop = 0; nLoop < anValues.length; nLoop++)
		{
			sbRet.append("<option value=\"").append(anValues[nLoop]).append("\" ").append(isSelected(anValues[nLoop], nSelected)).append(" >").append(anValues[nLoop]).append("</option>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		//	end select
		sbRet.append("</select>"); //$NON-NLS-1$

		return sbRet.toString();
	}
	
	/**
	 * Creates an HTML menu using the given values and options.
	 * 
	 * @param sName the name of the menu
	 * @param alValues the list of values
	 * @param oSelected the selected value
	 * @return a String representing the menu
	 */
	public static String createSelect(String sName, ArrayList alValues, Object oSelected, String sTopOption, boolean bIsDisabled)
	{
		return createSelect(sName, (List)alValues, oSelected, sTopOption, bIsDisabled);
	}

	/**
	 * Creates an HTML menu using the given values and options.
	 * 
	 * @param sName the name of the menu
	 * @param alValues the list of values
	 * @param oSelected the selected value
	 * @return a String representing the menu
	 */
	public static String createSelect(String sName, List alValues, Object oSelected, String sTopOption, boolean bIsDisabled)
	{
		return createSelect(sName, alValues, alValues, oSelected, sTopOption, bIsDisabled);
	}

	/**
	 * Creates an HTML menu using the given values and options.
	 * 
	 * @param sName the name of the menu
	 * @param alOptions the list of texts to display in the list box
	 * @param alValues the list of values
	 * @param oSelected the selected value
	 * @return a String representing the menu
	 */
	public static String createSelect(String sName, ArrayList alOptions, ArrayList alValues, Object oSelected, String sTopOption, boolean bIsDisabled)
	{
		return createSelect(sName, (List)alOptions, (List)alValues, oSelected, sTopOption, bIsDisabled);
	}

	/**
	 * Creates an HTML menu using the given values and options.
	 * 
	 * @param sName the name of the menu
	 * @param alOptions the list of texts to display in the list box
	 * @param alValues the list of values
	 * @param oSelected the selected value
	 * @return a String representing the menu
	 */
	public static String createSelect(String sName, List alOptions, List alValues, Object oSelected, String sTopOption, boolean bIsDisabled)
	{
		return createSelect(sName, alOptions, alValues, oSelected, sTopOption, bIsDisabled, null);
	}

	/**
	 * Creates an HTML menu using the given values and options.
	 * 
	 * @param sName the name of the menu
	 * @param alOptions the list of texts to display in the list box
	 * @param alValues the list of values
	 * @param oSelected the selected value
	 * @return a String representing the menu
	 * @param sOnChangeAttribValue the attribute value to add to the onChange event
	 */
	public static String createSelect(String sName, List alOptions, List alValues, Object oSelected, String sTopOption, boolean bIsDisabled, String sOnChangeAttribValue)
	{
		StringBuffer sbRet = new StringBuffer(1024);

		if(sName != null && alValues != null && !alValues.isEmpty())
		{
			if(alOptions == null)
			{
				alOptions = alValues;
			}

			//	start select
			sbRet.append("<select name=\"").append(sName).append('"').append(bIsDisabled ? " disabled=\"disabled\"" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			if(StringUtils.strValid(sOnChangeAttribValue))
			{
				sbRet.append(" onChange=\"").append(sOnChangeAttribValue).append('"'); //$NON-NLS-1$
			}
			
			sbRet.append(">\n"); //$NON-NLS-1$

			if(StringUtils.strValid(sTopOption))
			{
				sbRet.append("<option value=\"").append(sTopOption).append("\">") //$NON-NLS-1$ //$NON-NLS-2$
										 .append(sTopOption).append("</option>\n"); //$NON-NLS-1$
			}

			String sOption, sValue;

			Object oOption, oValue;

			Iterator itOptions = alOptions.iterator();
			Iterator itValues = alValues.iterator();

			while(itValues.hasNext() && itOptions.hasNext())
			{
				//	extract the next option and value
				oOption = itOptions.next();
				oValue = itValues.next();

				if(oValue != null)
				{
					sOption = oOption.toString();
					sValue = oValue.toString();

					sbRet.append("<option value=\"").append(sValue).append("\" "); //$NON-NLS-1$ //$NON-NLS-2$

					if(oSelected != null)
					{
						sbRet.append(isSelected(sValue, oSelected.toString()));
					}

					sbRet.append(" >").append(sOption).append("</option>\n"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			//	end select
			sbRet.append("</select>"); //$NON-NLS-1$
		}

		return sbRet.toString();
	}

	/**
	 * Creates an HTML menu using the given values and options.
	 * 
	 * @param sName the name of the menu
	 * @param alValues the list of values
	 * @param alSelected the selected value
	 * @return a String representing the menu
	 */
	public static String createMultipleSelect(String sName, ArrayList alValues, ArrayList alSelected, int nSize, boolean bIsDisabled)
	{
		return createMultipleSelect(sName, (List)alValues, (List)alSelected, nSize, bIsDisabled);
	}

	/**
	 * Creates an HTML menu using the given values and options.
	 * 
	 * @param sName the name of the menu
	 * @param alValues the list of values
	 * @param alSelected the selected value
	 * @return a String representing the menu
	 */
	public static String createMultipleSelect(String sName, List alValues, List alSelected, int nSize, boolean bIsDisabled)
	{
		StringBuffer sbRet = new StringBuffer(1024);

		if(sName != null && alValues != null && !alValues.isEmpty())
		{
			//	start select
			sbRet.append("<select name=\"").append(sName).append("\" "); //$NON-NLS-1$ //$NON-NLS-2$

			if(bIsDisabled)
			{
				sbRet.append(bIsDisabled ? "disabled=\"disabled\" " : "");
			}
			
			if(nSize > 0)
			{
				sbRet.append("size=\"").append(nSize).append("\" ");
			}
			
			sbRet.append(" multiple=\"multiple\">\n"); //$NON-NLS-1$

			Object oValue;

			Iterator itValues = alValues.iterator();

			while(itValues.hasNext())
			{
				//	extract the next value
				oValue = itValues.next();

				if(oValue != null)
				{
					sbRet.append("<option value=\"").append(oValue.toString()).append("\" "); //$NON-NLS-1$ //$NON-NLS-2$

					sbRet.append(isSelected(oValue, alSelected));

					sbRet.append(" >").append(oValue.toString()).append("</option>\n"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			//	end select
			sbRet.append("</select>"); //$NON-NLS-1$
		}

		return sbRet.toString();
	}

	/**
	 * Creates an HTML menu using the given values and options.
	 * 
	 * @param sName the name of the menu
	 * @param asValues the list of values
	 * @param asSelected the selected value
	 * @param sSize the number of options to display
	 * @return a String representing the menu
	 */
	public static String createMultipleSelect(String sName, String[] asValues, String[] asSelected, String sSize)
	{
		if((asValues == null) || (asValues.length == 0))
		{
			return "<select size=\"" + sSize + "\" multiple=\"multiple\"><option value=\"\">--- None ---</option></select>"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		if((asSelected != null) && (asSelected.length == 0))
		{
			asSelected = null;
		}

		StringBuffer sbRet = new StringBuffer(1024);

		//	start select
		sbRet.append("<select size=\"").append(sSize).append("\" multiple=\"multiple\" name=\"").append(sName).append("\">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		String sSelected = NOT_SELECTED;

		for(int nValueIdx = 0; nValueIdx < asValues.length; nValueIdx++)
		{
			if(asSelected != null)
			{
				for(int nSelectedIdx = 0; nSelectedIdx < asSelected.length; nSelectedIdx++)
				{
					//	check if this value needs to be selected
					if(!"".equals(isSelected(asValues[nValueIdx], asSelected[nSelectedIdx]))) //$NON-NLS-1$
					{
						sSelected = SELECTED;
						break;
					}
				}
			}

			//	construct this entry
			sbRet.append("<option value=\"").append(asValues[nValueIdx]).append("\" ").append(sSelected).append(" >").append(asValues[nValueIdx].replace('_', ' ').toLowerCase()).append("</option>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			//	reset the previously selected state
			sSelected = NOT_SELECTED;
		}

		//	end select
		sbRet.append("</select>"); //$NON-NLS-1$

		return sbRet.toString();
	}

	/**
	 * Creates an HTML block of checkboxes with the indicated columns using the given lists of values and selections.
	 * 
	 * @param sName the name of the checkbox
	 * @param valuesList the list of values
	 * @param checksList the list of selections, corresponds to values
	 * @param nNumColumns the number of entries per row
	 * @return the block of checkboxes; an empty string if the input data was inappropriate
	 */
	public static String createCheckboxs(String sName, ArrayList valuesList, ArrayList checksList, int nNumColumns)
	{
		return createCheckboxs(sName, (List)valuesList, (List)checksList, nNumColumns);
	}

	/**
	 * Creates an HTML block of checkboxes with the indicated columns using the given lists of values and selections.
	 * 
	 * @param sName the name of the checkbox
	 * @param valuesList the list of values
	 * @param checksList the list of selections, corresponds to values
	 * @param nNumColumns the number of entries per row
	 * @return the block of checkboxes; an empty string if the input data was inappropriate
	 */
	public static String createCheckboxs(String sName, List valuesList, List checksList, int nNumColumns)
	{
		//	convert the input field lists into simple arrays
		String asValues[] = new String[valuesList.size()];
		Iterator values = valuesList.iterator();
		int valuesIdx = 0;
		while(values.hasNext())
		{
			asValues[valuesIdx] = (String)values.next();
			valuesIdx++;
		}

		boolean abChecked[] = new boolean[checksList.size()];
		Iterator checks = checksList.iterator();
		int checksIdx = 0;
		while(checks.hasNext())
		{
			abChecked[checksIdx] = (Boolean)checks.next();
			checksIdx++;
		}

		return createCheckboxs(sName, asValues, abChecked, nNumColumns, null);
	}

	/**
	 * Creates an HTML block of checkboxes with the indicated columns using the given arrays of values and selections.
	 * 
	 * @param sName the name of the checkbox
	 * @param asValues the list of values
	 * @param abChecked the list of selections, corresponds to values
	 * @param nNumColumns the number of entries per row
	 * @return the block of checkboxes; an empty string if the input data was inappropriate
	 */
	public static String createCheckboxs(String sName, String[] asValues, boolean[] abChecked, int nNumColumns)
	{
		return createCheckboxs(sName, asValues, abChecked, nNumColumns, null);
	}

	/**
	 * Creates an HTML block of checkboxes with the indicated columns using the given arrays of values and selections.
	 * 
	 * @param sName the name of the checkbox
	 * @param asValues the list of values
	 * @param abChecked the list of selections, corresponds to values
	 * @param nNumColumns the number of entries per row
	 * @param processor the processor to process values in the checkbox list
	 * @return the block of checkboxes; an empty string if the input data was inappropriate
	 */
	public static String createCheckboxs(String sName, String[] asValues, boolean[] abChecked, int nNumColumns, StringProcessor processor)
	{
		//	declare the value to return
		StringBuffer sbRet = new StringBuffer();

		//	must have at least one column
		if(nNumColumns < 1)
		{
			throw new IllegalArgumentException("Illegal number of columns - " + nNumColumns); //$NON-NLS-1$
		}

		//	all inputs valid
		if((sName != null) && (asValues != null) && (abChecked != null) && (asValues.length == abChecked.length))
		{
			//	extract and remember how many elements to work with
			int nNumEntries = asValues.length;

			//	create the table
			sbRet.append("<table>\n"); //$NON-NLS-1$

			//	loop through each of the values, constructing a row at a time
			for(int nEntryIdx = 0; nEntryIdx < nNumEntries; nEntryIdx++)
			{
				//	if this is the first entry of a row, start the row
				if((nEntryIdx % nNumColumns) == 0)
				{
					sbRet.append("\t<tr>\n"); //$NON-NLS-1$
				}

				//	add this value to the row
				sbRet.append("\t\t<td nowrap=\"true\">\n\t\t\t<input type=\"checkbox\" name=\"").append(sName); //$NON-NLS-1$
				sbRet.append("\" value=\"").append(asValues[nEntryIdx]).append('"'); //$NON-NLS-1$
				if(abChecked[nEntryIdx])
				{
					sbRet.append(" checked=\"checked\""); //$NON-NLS-1$
				}

				sbRet.append(" />"); //$NON-NLS-1$
				if(processor == null)
				{
					sbRet.append(asValues[nEntryIdx]);
				}
				else
				{
					sbRet.append(processor.process(asValues[nEntryIdx]));
				}

				sbRet.append("\n\t\t</td>\n"); //$NON-NLS-1$

				//	end the row if this was the last element of the row, or the last element of all
				if(((nEntryIdx % nNumColumns) == (nNumColumns - 1)) || (nEntryIdx == (nNumEntries - 1)))
				{
					sbRet.append("\t</tr>\n"); //$NON-NLS-1$
				}
			}

			sbRet.append("</table>\n"); //$NON-NLS-1$
		}

		return sbRet.toString();
	}

	/**
	 * Creates a list of HTML checkboxes with sentence-case labels.
	 * 
	 * @param sName the name of the checkbox
	 * @param asValues the list of values
	 * @param abChecked the list of selections, corresponds to values
	 * @param nMaxLength the maximum number of entries to display on a single line before forcing a line break
	 * @return the list of checkboxes; an empty string if the input data was inappropriate
	 */
	public static String createCapitalisedCheckboxs(String sName, String[] asValues, boolean[] abChecked, int nMaxLength)
	{
		StringBuffer sbRet = new StringBuffer();

		if(sName != null && asValues != null && abChecked != null && asValues.length == abChecked.length)
		{
			for(int nLoop = 0; nLoop < asValues.length; nLoop++)
			{
				sbRet.append("<input type=\"checkbox\" name=\""); //$NON-NLS-1$
				sbRet.append(sName);
				sbRet.append("\" value=\""); //$NON-NLS-1$
				sbRet.append(asValues[nLoop]);
				sbRet.append('"');

				if(abChecked[nLoop])
				{
					sbRet.append(" checked=\"checked\""); //$NON-NLS-1$
				}

				sbRet.append(" />"); //$NON-NLS-1$
				sbRet.append(StringUtils.toSentenceCase(asValues[nLoop]));

				if(((nLoop + 1) % nMaxLength) == 0)
				{
					sbRet.append("<br/>"); //$NON-NLS-1$
				}
				else
				{
					sbRet.append("&nbsp;"); //$NON-NLS-1$
				}
			}
		}

		return sbRet.toString();
	}

	/**
	 * Given an HTML color string and a decimal, darken the color by the decimal.
	 * 
	 * @param sHTMLColor the color to alter
	 * @param dDarkenFactor the amount to alter the color by
	 * @return the new color
	 * @throws java.lang.NumberFormatException if:
	 *			<ul>
	 *			<li>sHTMLColor is of incorrect length</li>
	 *			<li>sHTMLColor is missing a pound sign</li>
	 *			<li>sHTMLColor contains non-hexadecimal values</li>
	 *			<li>dDarkenFactor is negative</li>
	 *			</ul>
	 */
	public static String colorDarkener(String sHTMLColor, double dDarkenFactor) throws NumberFormatException
	{
		sHTMLColor = sHTMLColor.toUpperCase(Locale.getDefault());

		//	ensure the string is valid
		if(sHTMLColor.length() != 7 || sHTMLColor.charAt(0) != '#')
		{
			throw new NumberFormatException("Invalid string given - " + sHTMLColor); //$NON-NLS-1$
		}

		if(dDarkenFactor < 0)
		{
			throw new NumberFormatException("Invalid darken factor given - " + dDarkenFactor); //$NON-NLS-1$
		}

		for(int nLoop = 1; nLoop <= 6; nLoop++)
		{
			char cTmp = sHTMLColor.charAt(nLoop);

			if(!Character.isDigit(cTmp) && (cTmp < 'A' || cTmp > 'F'))
			{
				throw new NumberFormatException("Invalid string given - " + sHTMLColor); //$NON-NLS-1$
			}
		}

		//	create a place to store our value
		StringBuffer sbRet = new StringBuffer(7).append('#');

		//	do each individual hex digit, working on a pair at a time
		for(int nLoop = 1; nLoop <= 6; nLoop += 2)
		{
			//	obtain the current substring
			int b = Integer.parseInt(sHTMLColor.substring(nLoop, nLoop + 2), 16);

			//	darken it
			b = (int)(((double)b) * dDarkenFactor);

			//	make sure it does not exceed the maximum component value
			if(b > 255)
			{
				b = 255;
			}

			//	pad the hex with zeros
			sbRet.append(StringUtils.padWithZeros(Integer.toHexString(b), 2));
		}

		return sbRet.toString();
	}

	/**
	 * The request's character encoding, or the servlet default ISO-8859-1 when it names none.
	 */
	private static String requestEncoding(HttpServletRequest request)
	{
		return (request.getCharacterEncoding() != null) ? request.getCharacterEncoding() : "ISO-8859-1"; //$NON-NLS-1$
	}

	/**
	 * Takes the request object and returns a query string representation of it.  Parameters whose names contain the string "password", in any case, are left out.
	 * 
	 * @param request the servlet request object
	 * @param bStartWithQuestionMark whether to start the return string with a question mark or ampersand
	 * @return the request as a properly encoded query string
	 */
	public static String requestToQueryString(HttpServletRequest request, boolean bStartWithQuestionMark)
	{
		StringBuffer sbRet = new StringBuffer(2048);
		boolean bIsFirstChar = true;

		for(Enumeration eParams = request.getParameterNames(); eParams.hasMoreElements();)
		{
			String sParamName = (String)eParams.nextElement();

			//	skip any parameter whose name contains "password" in any case
			if(sParamName.toLowerCase(Locale.ENGLISH).indexOf("password") == -1) //$NON-NLS-1$
			{
				try
				{
					String sParamValue = URLEncoder.encode(request.getParameter(sParamName), requestEncoding(request));

					//	append the parameter
					if(bIsFirstChar && bStartWithQuestionMark)
					{
						bIsFirstChar = false;
						sbRet.append('?').append(sParamName).append('=').append(sParamValue);
					}
					else
					{
						//	append the parameter
						sbRet.append('&').append(sParamName).append('=').append(sParamValue);
					}
				}
				catch(UnsupportedEncodingException e)
				{
					continue;
				}
			}
		}

		return sbRet.toString();
	}

	/**
	 * Takes the request object and returns a query string representation of it, while also stripping out the given parameters.  Parameters whose names
	 * contain the string "password", in any case, are left out as well.
	 * 
	 * @param request the servlet request object
	 * @param bStartWithQuestionMark whether to start the return string with a question mark or ampersand
	 * @param asToStrip the names of all parameters to strip out
	 * @return the request as a properly encoded query string
	 */
	public static String requestToQueryStringAndStrip(HttpServletRequest request, boolean bStartWithQuestionMark, String[] asToStrip)
	{
		StringBuffer sbRet = new StringBuffer(2048);
		boolean bIsFirstChar = true;

		for(Enumeration eParams = request.getParameterNames(); eParams.hasMoreElements();)
		{
			String sParamName = (String)eParams.nextElement();

			//	skip any parameter whose name contains "password" in any case, also only add elements that aren't in the toStrip list
			if(sParamName.toLowerCase(Locale.ENGLISH).indexOf("password") == -1 && StringUtils.isStringInStringArray(asToStrip, sParamName, false) < 0) //$NON-NLS-1$
			{
				try
				{
					String sParamValue = URLEncoder.encode(request.getParameter(sParamName), requestEncoding(request));

					//	append the parameter
					if(bIsFirstChar && bStartWithQuestionMark)
					{
						bIsFirstChar = false;
						sbRet.append('?').append(sParamName).append('=').append(sParamValue);
					}
					else
					{
						//	append the parameter
						sbRet.append('&').append(sParamName).append('=').append(sParamValue);
					}
				}
				catch(UnsupportedEncodingException e)
				{
					continue;
				}
			}
		}

		return sbRet.toString();
	}

	/**
	 * Useful debugging method to display the request object's contents on the webpage.
	 * 
	 * @param out for writing output
	 * @param request the servlet request object
	 */
	public static void displayRequest(JspWriter out, HttpServletRequest request)
	{
		try
		{
			Enumeration eParams = request.getParameterNames();

			if(eParams != null && eParams.hasMoreElements())
			{
				//	start the table
				out.println("<table><tr><td>NAMES</td><td>VALUES</td></tr><tr><td colspan=2><hr></td></tr>"); //$NON-NLS-1$

				while(eParams.hasMoreElements())
				{
					//	extract the next parameter name and value
					String sParamName = (String)eParams.nextElement();
					
					//	write them to the table
					out.println("<tr><td>" + escapeHtml(sParamName) + "</td><td>" + escapeHtml(request.getParameter(sParamName)) + "</td></tr>");
				}

				//	end the table
				out.println("</table>");
			}
			else
			{
				out.println("No parameters given!");
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Encodes the given text so that it is displayed literally within HTML.
	 * 
	 * @param sText the text to encode
	 * @return the encoded text
	 */
	private static String escapeHtml(String sText)
	{
		String sValue = String.valueOf(sText);
		StringBuffer sbRet = new StringBuffer(sValue.length() + 16);

		for(int nLoop = 0; nLoop < sValue.length(); nLoop++)
		{
			char c = sValue.charAt(nLoop);

			switch(c)
			{
				case '&': sbRet.append("&amp;"); break; //$NON-NLS-1$
				case '<': sbRet.append("&lt;"); break; //$NON-NLS-1$
				case '>': sbRet.append("&gt;"); break; //$NON-NLS-1$
				case '"': sbRet.append("&quot;"); break; //$NON-NLS-1$
				case '\'': sbRet.append("&#39;"); break; //$NON-NLS-1$
				default: sbRet.append(c);
			}
		}

		return sbRet.toString();
	}

	/**
	 * Returns the appropriate HTML for an HTML table such that it will be centered.  Different browsers understand different styles.  Assumes the following
	 * Content-Type element exists in the JSP:
	 * 
	 * <% response.setContentType(Responder.HTML_CONTENT_TYPE); %>
	 * <% BrowserSniffer bsniffer = new BrowserSniffer(request); %>
	 * <% session.setAttribute("BrowserSniffer", BrowserSniffer); %>
	 * 
	 * @param session The HttpSession object for the current session.
	 * @return the attribute string appropriate for the browser used
	 * @see HTMLUtils#safeSessionGet(HttpSession, String, Object)
	 */
	public static String getTableCenter(HttpSession session)
	{
		//	declare the return
		String sRet = null;

		//	get access to the bsniffer object
		BrowserSniffer bsniffer = (BrowserSniffer)session.getAttribute("BrowserSniffer");

		//	if the sniffer is missing, fall back to the most widely understood solution
		if(bsniffer == null)
		{
			sRet = "align=\"center\"";
		}
		else if(bsniffer.getMozillaCompatibility() >= 5.0f)
		{
			//	the following works for almost all Gecko-based browsers, such as Netscape and Firefox
			sRet = "style=\"margin-left:auto; margin-right:auto; text-align: left;\"";
		}
		else
		{
			//	the following works for a very wide range of browsers, but is deprecated in HTML
			sRet = "align=\"center\"";
		}

		return sRet;
	}

	/**
	 * Given the HttpSession object and the name of the attribute to get, tries to get a valid object from it.  Default is passed in.
	 * 
	 * @param session the HttpSession object
	 * @param sName the name of the attribute to get
	 * @param oDefault the default object to pass back if the attribute doesn't exist
	 * @return the session's attribute value or the default given if none exists
	 */
	public static Object safeSessionGet(HttpSession session, String sName, Object oDefault)
	{
		//	Try to get the associated object
		Object oRet = session.getAttribute(sName);

		//	Return the default if the retrieved object is null
		if(oRet == null)
		{
			oRet = oDefault;
		}

		return oRet;
	}

	/**
	 * Given a HttpServletRequest object and the name of a parameter to get, tries to extract it and return a valid value.  Default is passed in.
	 * 
	 * @param request the HttpServletRequest object
	 * @param sName the name of the parameter to get
	 * @param sDefault the default value to pass back if the parameter doesn't exist
	 * @return the name's corresponding value or the default given if parameter doesn't exist
	 */
	public static String safeRequestGet(HttpServletRequest request, String sName, String sDefault)
	{
		//	extract the parameter
		String sRet = request.getParameter(sName);

		//	use the default if the parameter isn't returned
		if(sRet == null)
		{
			sRet = sDefault;
		}

		return sRet;
	}

	/**
	 * Given a HttpServletRequest object and the name of a multi-valued parameter to get, tries to extract it and return a valid value.  Default is passed in.
	 * 
	 * @param request the HttpServletRequest object
	 * @param sName the name of the parameter to get
	 * @param asDefault the default values to pass back if the parameter doesn't exist
	 * @return the name's corresponding values or the defaults given if parameter doesn't exist
	 */
	public static String[] safeRequestValuesGet(HttpServletRequest request, String sName, String[] asDefault)
	{
		//	extract the parameter
		String asRet[] = request.getParameterValues(sName);

		//	use the default if the parameter isn't returned
		if(asRet == null)
		{
			asRet = asDefault;
		}

		return asRet;
	}

	/**
	 * Removes all attributes contained within the given session and then invalidates it.
	 * 
	 * @param session the session to clear and invalidate
	 */
	public static void invalidateSession(HttpSession session)
	{
		//	remove all attributes from the given session
		Enumeration attribNames = session.getAttributeNames();

		//	just unset all of the attributes
		while(attribNames.hasMoreElements())
		{
			session.removeAttribute((String)attribNames.nextElement());
		}

		//	invalidate the session
		session.invalidate();
	}
}
