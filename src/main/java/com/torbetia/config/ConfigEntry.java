package com.torbetia.config;

import com.torbetia.utilities.StringUtils;

import java.io.Serializable;

/**
 * ConfigEntry is an abstract class that represents an entity that can be found in
 * a config file (which includes section markers themselves).
 */
public abstract class ConfigEntry implements Serializable
{
	/**
	 * Type codes stored in m_nType. The ConfigSection, ConfigFile and ConfigKey constructors set
	 * it; ConfigEntry itself leaves it at 0.
	 */
	private static final long serialVersionUID = -8606306971387955894L;
	
	// Formatting constants
	public static final String CRLF         = "\r\n";
	/**
	 * Section headers are written and recognised as BEGIN_OPEN + name + BEGIN_CLOSE, for example
	 * "[Server]".
	 */
	public static final String BEGIN_OPEN   = "[";
	public static final String BEGIN_CLOSE  = "]";
	public static final boolean USE_END_TAG = false;
	public static final String END_OPEN     = "";
	public static final String END_CLOSE    = "";
	public static final String COMMENT_START = "//";
	public static final String COMMENT_END = CRLF;
	public static final String KEY_VALUE_SEPARATOR = "=";

	public static final int IS_UNKNOWN = -1;
	public static final int IS_FILE    =  1;
	public static final int IS_SECTION =  2;
	public static final int IS_KEY     =  3;

	/**
	 * The type of object this is (file, section, key, etc.)
	 */
	public int m_nType;

	/**
	 * The original name of the section or key
	 */
	protected Object m_sOriginalName;

	/**
	 * The name of the section or key when treated insensitively.
	 */
	protected Object m_sName;
	
	/**
	 * The value.
	 */
	protected Object m_sValue;

	/**
	 * Leaves the name and value fields null. The getters call toString on them, so a subclass must
	 * set them before they are read.
	 */
	public ConfigEntry()
	{}

	/**
	 * Returns the case-insensitive name (if any) of this entity.
	 *
	 * @return The name of this entity.
	 */
	public String getName()
	{ return( m_sName.toString() ); }

	/**
	 * Returns the value of this entity, if any (may not be applicable for all entities).
	 *
	 * @return The value of this entity.
	 */
	public String getValue()
	{ return( m_sValue.toString() ); }

	/**
	 * Returns the case-sensitive name (if any) of this entity.
	 *
	 * @return The name of this entity.
	 */
	public String getOriginalName()
	{ return( m_sOriginalName.toString() ); }

	/**
	 * A list of characters that should not be present in either a key or section name.
	 */
	protected static final char[] DISALLOWED_CHARS = { '[', ']', '<', '>', '=' };

	/**
	 * Validates a section or key name. No section or key name must contain any characters that
	 * are used in our file format.
	 *
	 * @param proposedName A string to check validity of.
	 *
	 * @return True if the string is valid; false otherwise.
	 */
	public static boolean stringIsValidName( String proposedName )
	{
		// Anything StringUtils.strValid rejects is invalid before the character scan runs.
		if( !StringUtils.strValid( proposedName ) ) return( false );

		boolean returnValue = true;
		// '[' and ']' delimit section headers and '=' separates a key from its value, so such a
		// name would not read back the same after writing. The scan stops at the first disallowed
		// character.
		for( int i = 0; i < DISALLOWED_CHARS.length; i++ )
		{
			if( proposedName.indexOf( DISALLOWED_CHARS[ i ] ) > -1 )
			{
				returnValue = false;
				break;
			}
		}
		return( returnValue );
	}
}
