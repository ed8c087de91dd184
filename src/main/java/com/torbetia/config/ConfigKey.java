package com.torbetia.config;

import com.torbetia.utilities.StringUtils;

/**
 * ConfigKey objects represent a name/value pair inside of a section in a config file.
 */
public class ConfigKey extends ConfigEntry
{
	private static final long serialVersionUID = -2384673491759624451L;

	/**
	 * Constructor. A missing key name or value is stored as the text "null".
	 *
	 * @param  sKey   the String name of this ConfigKey.
	 * @param  sValue the String value of this ConfigKey.
	 */
	public ConfigKey( String sKey, String sValue )
	{
		// Names that StringUtils.strValid rejects skip the character check and are stored as the
		// text "null". All other names must pass stringIsValidName.
		if( StringUtils.strValid( sKey ) && !stringIsValidName( sKey ) )
			throw( new IllegalArgumentException( "Illegal key name" ) );

		m_nType         = IS_KEY;
		m_sOriginalName = ( StringUtils.strValid( sKey ) ) ? sKey : "null";
		// The lower-cased name is the map key in ConfigSection, so lookups ignore case while
		// toString writes the original spelling.
		m_sName         = m_sOriginalName.toString().toLowerCase();
		m_sValue        = ( sValue == null ) ? "null" : sValue;
	}

	/**
	 * Adds this key to a given section. The key will simply be overwritten if one by the same name
	 * already exists.
	 *
	 * @param section A ConfigSection object to add this key to.
	 */
	public void addToSection( ConfigSection section )
	{ if( section != null ) section.setKey( this ); }

	/**
	 * Returns this key to its String representation in the format key=value, followed by CRLF.
	 *
	 * @return  A String that represents this ConfigKey.
	 *
	 * @see ConfigEntry
	 */
	public String toString()
	{ return ( m_sOriginalName + KEY_VALUE_SEPARATOR + m_sValue + CRLF ); }

	/**
	 * Outputs a String representation of this key to System.out.
	 */
	public void display()
	{ System.out.println( toString() ); }

	/**
	 * @see Object#equals
	 */
	public boolean equals( Object obj )
	{
		boolean returnValue = false;
		// The name is compared case-sensitively, so two keys that a section would store under one
		// map key can still be unequal.
		if( ( obj instanceof ConfigKey ) &&
		    ( ( (ConfigKey) obj ).getOriginalName().equals( getOriginalName() ) ) &&
		    ( ( (ConfigKey) obj ).getValue().equals( getValue() ) ) )
		{
			returnValue = true;
		}
		return( returnValue );
	}
}
