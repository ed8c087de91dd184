package com.torbetia.utilities;

import javax.servlet.http.HttpServletRequest;

public class BrowserSniffer {

	// Related to Mozilla
	private float mozillaCompat = -1;
	private boolean isIE = false;
	private float iEVersion = -1;

	public String m_sUserAgent = null;

	public BrowserSniffer(String sUserAgentHeader) {
		m_sUserAgent = sUserAgentHeader;
	}

	public BrowserSniffer(HttpServletRequest request) {
		m_sUserAgent = getUserAgentHeader(request);
	}

	// Try the common spellings of the User-Agent header name in turn
	public static String getUserAgentHeader(HttpServletRequest request) {
		// The spellings are tried in this fixed order and the first non-null value wins; the
		// result is null if none is present.
		String sUser_Agent = request.getHeader("USER_AGENT");
		if (sUser_Agent == null) {
			sUser_Agent = request.getHeader("USER-AGENT");
		}
		if (sUser_Agent == null) {
			sUser_Agent = request.getHeader("User_Agent");
		}
		if (sUser_Agent == null) {
			sUser_Agent = request.getHeader("User-Agent");
		}
		if (sUser_Agent == null) {
			sUser_Agent = request.getHeader("user-agent");
		}
		if (sUser_Agent == null) {
			sUser_Agent = request.getHeader("user_agent");
		}
		return sUser_Agent;
	}
	
	/**
	 * sniff must run before the getters, which otherwise return -1 and false; a null user-agent
	 * makes it throw.
	 */
	public void sniff() throws Exception {
		int nMoz = m_sUserAgent.indexOf("Mozilla/");
		if (nMoz != -1) {
			// 8 is the length of "Mozilla/"; for example, "Mozilla/4.0 (compatible; ..." gives
			// 4.0, read up to the next space or the end.
			nMoz += 8;
			int nMozEnd = m_sUserAgent.indexOf(' ', nMoz);
			if (nMozEnd == -1) {
				nMozEnd = m_sUserAgent.length();
			}
			this.mozillaCompat = StringUtils.atof( m_sUserAgent.substring(nMoz, nMozEnd), -1 );
			int nMSIELoc = m_sUserAgent.indexOf("MSIE");
			this.isIE = (nMSIELoc != -1);
			if (this.isIE) {
				// 5 skips "MSIE " so that, for example, "MSIE 6.0; Windows" yields 6.0.
				nMSIELoc += 5;
				int nMSIELocEnd = m_sUserAgent.indexOf(' ', nMSIELoc);
				if (nMSIELocEnd == -1) {
					nMSIELocEnd = m_sUserAgent.length();
				}
				// Drop the character before the space or the end (the ';' or ')' after the version)
				this.iEVersion = StringUtils.atof(m_sUserAgent.substring(nMSIELoc, nMSIELocEnd-1), -1);
			}
		}
	}
	
	public boolean isBrowserIE() {
		return isIE;
	}
	
	public float getIEVersion() {
		return iEVersion;
	}

	public float getMozillaCompatibility() {
		return mozillaCompat;
	}
}
