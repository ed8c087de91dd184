package com.torbetia.utilities;

/**
 * Single point of class truth to deal with the enumeration of result links "1,2,3,4,5,next"
 * @see ResultEnumerator#toString()
 */
public class ResultEnumerator
{
	private     int     totalResults        = 0;        // The total number of results
	private     int     resultsPerPage      = 0;        // Number of results to display at once
	private     int     pagesPerBlock       = 0;        // The maximum number of pages to display on at once
	private     int     startResult         = 1;        // The first result to display.
	private     int     startPage           = 1;

	private     String  m_sPreviousButton   = "<font class=\"normal\">prev</font>";
	private     String  m_sNextButton       = "<font class=\"normal\">next</font>";
	private     String  m_sHref             = "";
	private     String  m_sCSSFontClass     = "normal";
	private     String  m_sCSSAClass        = "normal";
	private     String  m_sBookmark         = "";

	public      String  m_sStartKeyName     = "start";
	public      String  m_sButtonKeyName    = "button";

	private     boolean cached              = false;
	private     String  m_sAsHTML           = null;

	public ResultEnumerator( int nTotalResults, int nResultsPerPage, int nPagesPerBlock )
	{
		// Both values are later used as divisors, loop steps and loop bounds, so zero or negative
		// would break paging; totalResults is not checked.
		if( (nResultsPerPage <= 0) || (nPagesPerBlock <= 0) ) // Don't use zeros
		  throw new IllegalArgumentException("Cannot use numbers less than or equal to zero");
		totalResults = nTotalResults;
		resultsPerPage = nResultsPerPage;
		pagesPerBlock = nPagesPerBlock;
	}

	/**
	 * Initializes the inner HTML &lt;i&gt;Previous Button&lt;/i&gt; link. 
	 * Should in simple cases be "prev", but is the entire <b>href</b> content, like;
	 * "&lt;img src="images/button_left.gif" border="0"&gt;" or "&lt;font class="normal"&gt;&lt;b&gt;&amp;lt;&amp;lt;&amp;lt;&lt;/b&gt;&lt;/font&gt;" and the like.
	 * @param sNew String; replaces the default "&lt;font class="normal"&gt;prev&lt;/font&gt;", ignored if null
	 */
	public void setPreviousButton( String sNew )	{ if( sNew != null ) m_sPreviousButton = sNew;	}
	public void setNextButton( String sNew )		{ if( sNew != null ) m_sNextButton = sNew;		}
	/**
	 * The link that all the hrefs are made up from. EG "myApp?action=search&terms=some+terms"
	 * @param sNew
	 */
	public void setHref( String sNew )				{ if( sNew != null ) m_sHref = sNew;			}
	public void setCSSFontClass( String sNew )		{ if( sNew != null ) m_sCSSFontClass = sNew;	}
	public void setCSSAClass( String sNew )			{ if( sNew != null ) m_sCSSAClass = sNew;		}
	public void setBookmark( String sNew )			{ if( sNew != null ) m_sBookmark = sNew;	}
	/**
	 * The variable name used to identify the <b>start result number</b> parameter
	 * @param sNew String (new key name)
	 */
	public void setStartKeyName( String sNew )		{ if( sNew != null ) m_sStartKeyName = sNew;}
	/**
	 * The variable name used to identify the <b>Next Page</b> parameter. Its value will always be "next" or "previous".
	 * @param sNew String (new key name)
	 */
	public void setButtonKeyName( String sNew )		{ if( sNew != null ) m_sButtonKeyName = sNew;}

	/**
	 * Sets the <b>Current Page Start Result</b>
	 * @param nNew The result number that appears as the first on the page.
	 */
	public void setStartResult( int nNew )			{ startResult = nNew;}
	/**
	 * Moves the start result to the next page
	 */
	public void goToNextPage()
	{
		// If the step passes the last result it is undone, so startResult stays on the last page
		// instead of running past the end. When the new page lies past the last page of the block,
		// the block moves on by pagesPerBlock pages.
		startResult += resultsPerPage;
		if(startResult > totalResults)
			startResult -= resultsPerPage;

		else if (startResult > ((startPage + pagesPerBlock - 1) * resultsPerPage))
			startPage += pagesPerBlock;

		// Clears the cache flag so toString builds the links again for the new position.
		cached = false;
	}
	/**
	 * Moves the start result to the previous page
	 */
	
	public void goToPreviousPage()
	{
		// A step below zero is undone, so startResult never goes negative here. When the new page
		// lies before the first page of the block, the block moves back by pagesPerBlock pages.
		startResult -= resultsPerPage;
		if( startResult < 0 )
			startResult += resultsPerPage;
				
		else if( startResult <= ((startPage - 1) * resultsPerPage) )
			startPage = Math.max( 1, startPage - pagesPerBlock );
		
		// Same as in goToNextPage: the cached HTML no longer matches the new position.
		cached = false;
	}
	/**
	 * Generates a string to tell the user the total amount of results
	 * @return String; "Results <some number> - <some number> of <some number>."
	 */
	public String getInfo()
	{
		// The upper bound is capped at the total for a short last page, e.g. start 91, 10 per
		// page, 95 results gives "Results 91 - 95 of 95.".
		return new StringBuffer()
			.append("Results ")
			.append(startResult)
			.append(" - ")
			.append(Math.min(totalResults, (startResult + resultsPerPage - 1)))
			.append(" of ")
			.append(totalResults)
			.append(".")
			.toString();
	}

	/**
	 * Builds the HTML page links. Uses &amp; instead of &amp;amp; in the hrefs.
	 */
	public String toString()
	{
		// Checked before the cache, so an empty result set always gives an empty string.
		if( totalResults == 0 )
		  return "";
		
		if( cached )	// If no options have changed since last call
		  return m_sAsHTML;
		
		// Find out how to append new terms to the href link.
		char cAmpOrQuery = (m_sHref.indexOf('?') == -1) ? ('?') : ('&');

		// Create a long String buffer to collect the output
		StringBuffer sbRet = new StringBuffer(2048);
		
		// Only draw links if there is more than one page
		if( totalResults > resultsPerPage )
		{
			// Not the first page, so gimme the Previous Page link.
			if(startResult > 1)
			{
				// The previous link's start is clamped to 1, so the first page is never skipped
				// past.
				sbRet.append(
					new StringBuffer()
					.append("<a class=\"")
					.append(m_sCSSFontClass)
					.append("\" href=\"")
					.append(m_sHref)
					.append(cAmpOrQuery)
					.append(m_sStartKeyName)
					.append("=")
					.append(Math.max(1, startResult - resultsPerPage))
					.append("&")	// should be &amp; for strict HTML
					.append(m_sButtonKeyName)
					.append("=previous#")
					.append(m_sBookmark)
					.append("\" >")
					.append(m_sPreviousButton)
					.append("</a>&nbsp;")
					.toString());
			}
			// Display all the links to the next pages

			sbRet.append("|&nbsp;"); // Draw a vertical bar at the first margin.
			// Declared outside the loop because i is read after it to decide whether a next link
			// is needed.
			int nPages;
			int i;
			// Starts at the first result of startPage, e.g. startPage 2 at 10 per page gives 11,
			// 21, 31... nPages++ runs in the condition before the body, so page labels are
			// 1-based. It stops at the end of the results or after pagesPerBlock pages.
			for(	i = (startPage - 1) * resultsPerPage + 1,
					nPages = 0; i <= totalResults && ( nPages++ < pagesPerBlock );
					i += resultsPerPage)
			{
				// A page counts as current only when startResult equals its first result exactly;
				// any other start value leaves every page linked.
				if( startResult == i) // No link on current result page
				{
					sbRet.append(
						new StringBuffer()
						.append("<font class=\"")
						.append(m_sCSSFontClass)
						.append("\" >")
						.append( (startPage - 1) + nPages )
						.append("&nbsp;|&nbsp;</font>")
						.toString());
				}
				else
				{
					// Gimme an href link for this page results
					sbRet.append(
						new StringBuffer()
						.append("<a class=\"")
						.append(m_sCSSAClass)
						.append("\" href=\"")
						.append(m_sHref)
						.append(cAmpOrQuery)
						.append(m_sStartKeyName)
						.append("=")
						.append(i)
						.append("#")
						.append(m_sBookmark)
						.append("\">")
						.append( (startPage - 1) + nPages )
						.append("</a><font class=\"")
						.append(m_sCSSFontClass)
						.append("\">&nbsp;|&nbsp;</font>")
						.toString());
				}
			}
			// Not the last page gimme a link to the next page
			if(i <= totalResults)
			{
				// i still within the results means the block ended before the results did, so a
				// next link is drawn.
				sbRet.append(
					new StringBuffer()
					.append("<a class=\"")
					.append(m_sCSSFontClass)
					.append("\" href=\"")
					.append(m_sHref)
					.append(cAmpOrQuery)
					.append(m_sStartKeyName)
					.append("=")
					.append(Math.min(totalResults, startResult + resultsPerPage))
					.append("&")
					.append(m_sButtonKeyName)
					.append("=next#")
					.append(m_sBookmark)
					.append("\" >")
					.append(m_sNextButton)
					.append("</a>")
					.toString());
			}
		}
		return sbRet.toString();
	}
}
