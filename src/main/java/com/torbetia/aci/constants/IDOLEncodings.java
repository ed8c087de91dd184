package com.torbetia.aci.constants;

import com.torbetia.utilities.StringUtils;

import java.util.ArrayList;

/**
 *	This class is an up-to-date static list of supported encodings in IDOL.
* It also has a helper method to translate IDOL encoding literals to standard forms (e.g. iso-8859-15)
 *
 */
public class IDOLEncodings {

	/**
	 * Shared list behind every accessor below; the static block fills it once, and that order is
	 * the order getEncodingArray returns.
	 */
	private static ArrayList encodings = new ArrayList();

	public static final String ARABIC    		 	        = "ARABIC";
	public static final String ARABIC_ISO		 	        = "ARABIC_ISO";
	public static final String ASCII			 	        = "ASCII";
	public static final String AZERI            	        = "AZERI";
	public static final String CHINESESIMPLIFIED            = "CHINESESIMPLIFIED";
	public static final String CHINESETRADITIONAL           = "CHINESETRADITIONAL";
	public static final String CYRILLIC       	  	        = "CYRILLIC";
	public static final String CYRILLIC_ISO		 	        = "CYRILLIC_ISO";
	public static final String CYRILLIC_KO18       	 	    = "CYRILLIC_KO18";
	public static final String EASTERNEUROPEAN      	    = "EASTERNEUROPEAN";
	public static final String EASTERNEUROPEAN_ISO          = "EASTERNEUROPEAN_ISO";
	public static final String EUC	            		    = "EUC";
	public static final String GREEK  		              	= "GREEK";
	public static final String GREEK_ISO		            = "GREEK_ISO";
	public static final String HEBREW    	                = "HEBREW";
	public static final String HEBREW_ISO		            = "HEBREW_ISO";
	public static final String JIS	                		= "JIS";
	public static final String KOREAN		                = "KOREAN";
	public static final String NORTHERNEUROPEAN 	        = "NORTHERNEUROPEAN";
	public static final String NORTHERNEUROPEAN_ISO         = "NORTHERNEUROPEAN_ISO";
	public static final String SHIFTJIS	                    = "SHIFTJIS";
	public static final String THAI	                        = "THAI";
	public static final String TURKISH	                    = "TURKISH";
	public static final String UCS2	                        = "UCS2";
	public static final String UTF8	                        = "UTF8";
	public static final String VIETNAMESE	                = "VIETNAMESE";
	public static final String VIETNAMESE_VISCII	        = "VIETNAMESE_VISCII";

	static {
		encodings.add(ARABIC);
		encodings.add(ARABIC_ISO);
		encodings.add(ASCII);
		encodings.add(AZERI);
		encodings.add(CHINESESIMPLIFIED);
		encodings.add(CHINESETRADITIONAL);
		encodings.add(CYRILLIC);
		encodings.add(CYRILLIC_ISO);
		encodings.add(CYRILLIC_KO18);
		encodings.add(EASTERNEUROPEAN);
		encodings.add(EASTERNEUROPEAN_ISO);
		encodings.add(EUC);
		encodings.add(GREEK);
		encodings.add(GREEK_ISO);
		encodings.add(HEBREW);
		encodings.add(HEBREW_ISO);
		encodings.add(JIS);
		encodings.add(KOREAN);
		encodings.add(NORTHERNEUROPEAN);
		encodings.add(NORTHERNEUROPEAN_ISO);
		encodings.add(SHIFTJIS);
		encodings.add(THAI);
		encodings.add(TURKISH);
		encodings.add(UCS2);
		encodings.add(UTF8);
		encodings.add(VIETNAMESE);
		encodings.add(VIETNAMESE_VISCII);
	}

	private IDOLEncodings() {}

	/**
	 *	Accessor method to get the static encodings list.
	 * @return ArrayList of standard encodings
	 */
	public static ArrayList getEncodingList() {
		return encodings;
	}

    /**
     *	Get an array of supported encodings as Strings
     * @return Array of encodings
     */
    public static String[] getEncodingArray() {
        // A new array is built on each call, so changing it leaves the shared list untouched.
        String[] asEncodings = new String[encodings.size()];
        for(int nIdx = 0; nIdx < encodings.size(); nIdx++) {
            asEncodings[nIdx] = (String)encodings.get(nIdx);
        }
        return asEncodings;
    }

	/**
	 *	Test to see if an encoding is supported.
	 * @return true if it is, false if it isn't
	 */
	public static boolean isSupportedEncoding(String sEncoding) {
		return getEncodingList().contains(sEncoding);
	}

	/**
	 *	Method to retrive the standard form for a given IDOL encoding literal.
	 *	Not all IDOL literals have standard forms.
	 * @param encoding
	 * @return encoding.equals("ASCII") 	? "iso-8859-15"
	* @return encoding.equals("UTF8")		?	"utf-8"
	 */
	public static String getStandardForm(String encoding) {
		// Input that fails StringUtils.strValid yields this empty string, never null.
		String standardForm = "";

		if( StringUtils.strValid(encoding) ) {
			if(encoding.equals(IDOLEncodings.ASCII)){
				standardForm = "iso-8859-15";
			} else if(encoding.equals(IDOLEncodings.UTF8)){
				standardForm = "utf-8";
			} else {
				// Any other literal is returned unchanged, e.g. "GREEK" stays "GREEK".
				standardForm = encoding;
			}
		}

		return standardForm;
	}

}
