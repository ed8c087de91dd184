package com.torbetia.config;

import com.torbetia.utilities.StringUtils;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * <code>ConfigSection</code> objects represent a section in a config file containing
 * one or more keys and zero or more subsections.
 */
public class ConfigSection extends ConfigEntry
{
	private static final long serialVersionUID = 1974656698025091988L;

	/**
	 * A map containing all of the subsections of this section.  Keys are the name
	 * of the subsection converted to lower case.
	 */
	protected LinkedHashMap configSections;

	/**
	 * A map containing all of the keys of this section, as well as its comments and empty lines.
	 */
	protected LinkedHashMap configKeys;

	/**
	 * Default constructor. Creates an unnamed, empty section.
	 */
	public ConfigSection()
	{
		super();
		m_nType         = IS_SECTION;
		m_sOriginalName = "";
		m_sName         = "";
		m_sValue        = "";

		configSections  = new LinkedHashMap();
		// Besides ConfigKey objects, configKeys holds plain Strings already ending in CRLF for
		// comments and empty lines. Methods that read keys test instanceof for that reason.
		// LinkedHashMap keeps the insertion order that toString writes.
		configKeys      = new LinkedHashMap();
	}

	/**
	 * Constructor for this class. Creates a new, empty <code>ConfigSection</code> object.
	 *
	 * @param sName the String name of this new section.
	 *
	 * @exception IllegalArgumentException if the sName given contains invalid characters.
	 */
	public ConfigSection( String sName )
	{
		super();

		// A name that StringUtils.strValid rejects also fails here.
		if( !stringIsValidName( sName ) )
			throw( new IllegalArgumentException( "Invalid section name" ) );

		m_nType         = IS_SECTION;
		m_sOriginalName = sName;
		// toLowerCase() uses the default locale, the same locale the lookups below pass
		// explicitly, so stored names and looked-up names match.
		m_sName         = m_sOriginalName.toString().toLowerCase();
		m_sValue        = ""; // Not used

		configSections  = new LinkedHashMap();
		configKeys      = new LinkedHashMap();
	}

	/**
	 * Returns the name (case-insensitive) of this <code>ConfigSection</code>, if it has one.
	 *
	 * @return The name of this object as a String.
	 */

	public String getName()
	{ return( m_sName.toString() ); }

	/**
	 * Returns a <code>Vector</code> of all of the section names that are part of
	 * this <code>ConfigSection</code>. Subsections are NOT included.
	 *
	 * @return A <code>Vector</code> containing zero or more String objects.
	 */
	public synchronized Vector getSectionNamesVector()
	{
		Vector   returnVector = new Vector();
		// Original spellings, in insertion order.
		Iterator iter         = configSections.values().iterator();

		while( iter.hasNext() )
			returnVector.add( ( (ConfigSection) iter.next() ).getOriginalName() );

		return( returnVector );
	}

	/**
	 * Returns an array of all of the section names that are part of
	 * this <code>ConfigSection</code>. Subsections are NOT included.
	 *
	 * @return An array containing zero or more section names.
	 */
	public synchronized String[] getSectionNames()
	{ return( StringUtils.vectorToStringArray( getSectionNamesVector() ) ); }

	/**
	 * Returns a <code>Vector</code> of all of the key names that are part of
	 * this <code>ConfigSection</code>. Subsections are NOT included.
	 *
	 * @return A <code>Vector</code> containing zero or more String objects.
	 */
	public synchronized Vector getKeyNamesVector()
	{
		Vector   returnVector =  new Vector();
		Iterator iter         =  configKeys.values().iterator();
		Object   key          = null;

		while( iter.hasNext() )
		{
			key = iter.next();
			if( key instanceof ConfigKey )
				returnVector.add( ( (ConfigKey) key ).getOriginalName() );
		}

		return( returnVector );
	}

	/**
	 * Returns a <code>String[]</code> of all of the key names that are part of
	 * this <code>ConfigSection</code>. Subsections are NOT included.
	 *
	 * @return A String array containing zero or more strings.
	 */
	public synchronized String[] getKeyNames()
	{ return( StringUtils.vectorToStringArray(getKeyNamesVector()) ); }



	/**
	 * Returns the subsection specified by name, if the the subsection is -directly-
	 * contained in the current section.
	 *
	 * @param name The name of the subsection to fetch (case-insensitive).
	 *
	 * @return The fetched subsection, if it exists.
	 */
	public synchronized ConfigSection readSection( String name )
	{
		// Names that StringUtils.strValid rejects give null rather than throwing.
		return( StringUtils.strValid( name ) ?
		        (ConfigSection) configSections.get( name.toLowerCase( Locale.getDefault() ) )
		        : null );
	}


	/**
	 * Returns the subsection specified by name, if the the subsection is -directly-
	 * contained in the current section, or (if nonexistent) a new, empty
	 * <code>ConfigSection</code> object with the given name.
	 *
	 * @param name The name of the subsection to fetch (case-insensitive).
	 *
	 * @return The fetched or newly created subsection.
	 */
	public synchronized ConfigSection readSectionSafely( String name )
	{
		ConfigSection returnSection = readSection( name );

		// The new section is not attached; callers must pass it to setSection to keep it. A name
		// that readSection rejects also makes the constructor throw IllegalArgumentException.
		if( returnSection == null )
		{ returnSection = new ConfigSection( name ); }

		return( returnSection );
	}

	/**
	 * Returns the key specified by name, if the key exists in the current section.
	 *
	 * @param name The name of the key field to fetch.
	 * @param   defaultValue a default value if needed
	 *
	 * @return The ConfigKey object specified.
	 */
	public synchronized ConfigKey readKey( String name , String defaultValue )
	{
		ConfigKey returnKey;

		// The instanceof test skips comment and empty-line entries, which are Strings. A null name
		// throws NullPointerException.
		if( configKeys.get( name.toLowerCase( Locale.getDefault() ) ) instanceof ConfigKey )
		{ returnKey = (ConfigKey) configKeys.get( name.toLowerCase( Locale.getDefault() ) ); }
		else
		{ returnKey = ( defaultValue == null ) ? null : new ConfigKey( name , defaultValue ); }

		// A missing key with a non-null default comes back as a new, detached ConfigKey built from
		// the name and the default. Building it throws IllegalArgumentException if the name has
		// disallowed characters.
		return( returnKey );
	}

	/**
	 * Returns the String value of the key specified by name, if the key exists in
	 * the current section, or the default value if the key does not exist.
	 *
	 * @param name The name of the key field to fetch.
	 * @param defaultValue the default value to return.
	 *
	 * @return The String value of the key specified, or the default value if the
	 * key does not exist.
	 */
	public String readString( String name , String defaultValue )
	{
		ConfigKey key = readKey( name , defaultValue );
		// A missing key with a null default returns null.
		return( ( key == null ) ? defaultValue : key.getValue() );
	}

	/**
	 * Returns the String value of the key specified by name, if the key exists in
	 * the current section, or the default value (provided) if the key does not exist.
	 * In addition, the value is expected to be encoded (because it was probably
	 * created by the setEncryptedString method.)
	 *
	 * @param name The name of the key field to fetch.
	 * @param defaultValue The default value to return.
	 *
	 * @return The String value of the key specified.
	 */
	public synchronized String readEncryptedString( String name , String defaultValue )
	{
		String returnValue;

		// Only stored values are decrypted; defaultValue is returned as given.
		if( configKeys.get( name.toLowerCase( Locale.getDefault() ) ) instanceof ConfigKey )
		{ returnValue = StringUtils.decryptString( ( (ConfigKey) configKeys.get( name.toLowerCase( Locale.getDefault() ) ) ).getValue() ); }
		else
		{ returnValue = defaultValue; }
		return( returnValue );
	}

	/**
	 * Returns the integer value of the key in this section specified by name.
	 *
	 * @param sName The name of the key field to fetch.
	 * @param nDefault The default value to return if the key specified is not a
	 * valid integer, or does not exist.
	 *
	 * @return The integer value of the key specified.
	 */
	public int readInt( String sName , int nDefault )
	{
		// A missing key passes "" to StringUtils.atoi along with nDefault. readLong, readDouble
		// and readBoolean do the same with their own converters.
		String sRet =   readString( sName , "" );
		return( StringUtils.atoi( sRet , nDefault ) );
	}

	/**
	 * Returns the long value of the key in this section specified by name.
	 *
	 * @param sName The name of the key field to fetch.
	 * @param lnDefault The default value to return if the key specified is not a
	 * valid long, or does not exist.
	 *
	 * @return The long value of the key specified.
	 */
	public long readLong( String sName , long lnDefault )
	{
		String sRet =   readString( sName , "" );
		return( StringUtils.atol( sRet , lnDefault ) );
	}

	/**
	 * Returns the double value of the key in this section specified by name.
	 *
	 * @param sName The name of the key field to fetch.
	 * @param dDefault The default value to return if the key specified is not a
	 * valid double or does not exist.
	 *
	 * @return The double value of the key specified.
	 */
	public double readDouble( String sName , double dDefault )
	{
		String sRet =   readString( sName , "" );
		return( StringUtils.atod( sRet , dDefault ) );
	}

	/**
	 * Returns the boolean value of the key in this section specified by sName.
	 *
	 * @param sName The name of the key field to fetch.
	 * @param bDefault The default value to return if the key specified is not a
	 * valid boolean or does not exist.
	 *
	 * @return The boolean value of the key specified.
	 */
	public boolean readBoolean( String sName , boolean bDefault )
	{
		String sRet =   readString( sName , "" );
		return( StringUtils.atob( sRet , bDefault ) );
	}

	/**
	 * Adds a ConfigKey into this section if the key does not already exist or overwrites
	 * it if it does.
	 *
	 * @param key The ConfigKey object to add.
	 */
	public synchronized void setKey( ConfigKey key )
	{
		// A name that differs only in case replaces the existing entry. The entry keeps its
		// position in the map but takes the new spelling.
		if( key != null )
		{ configKeys.put( key.getName() , key ); }
	}

	/**
	 * Creates a ConfigKey with the given name/value pair and adds it into this section
	 * if the key does not already exist or overwrites it if it does.
	 *
	 * @param  sName   the String name of the key to set.
	 * @param  sValue  the String value to assign to the key.
	 */
	public synchronized void setString( String sName , String sValue )
	{
		// A null name or value is ignored without notice.
		if( ( sName != null ) && ( sValue != null ) )
			setKey( new ConfigKey( sName , sValue ) );
	}

	/**
	 * Creates a ConfigKey with the given name, and an encrypted value of the
	 * value passed, and adds it into this section
	 * if the key does not already exist or overwrites it if it does.
	 *
	 * @param  sName  the String name of the key to set.
	 * @param  sValue the String value to assign to the key, which will be encrypted.
	 */
	public synchronized void setEncryptedString( String sName , String sValue )
	{
		if( ( sName != null ) && ( sValue != null ) )
		{
			String value = StringUtils.encryptString( sValue );
			setKey( new ConfigKey( sName , value ) );
		}
	}

	/**
	 * Adds a <code>ConfigSection</code> into this <code>ConfigSection</code> as a new subsection
	 * if it does not already exist or overwrites it if it does. The subsection must not have the
	 * same name as <code>this</code>.
	 *
	 * @param section The <code>ConfigSection</code> object to add.
	 */
	public synchronized void setSection( ConfigSection section )
	{
		if( section != null )
		{
			// The comparison is case-sensitive, so a child "Main" under "main" is accepted. An
			// existing child with the same lower-case name is replaced whole and keeps its
			// position.
			if( section.getOriginalName().equals( m_sOriginalName ) )
				throw( new IllegalArgumentException( "Can not set a section with the same name as parent section") );
			else
				configSections.put( section.getName() , section );
		}
	}

	/**
	 * Updates the subsection with the same name as csUpdate. If no such subsection exists,
	 * csUpdate is added as a new subsection; otherwise every key of csUpdate is set in
	 * the existing subsection, overwriting keys with the same name.
	 *
	 * @param csUpdate     the <code>ConfigSection</code> whose keys are used to update the
	 *    matching subsection.
	 */
	public synchronized void updateSection( ConfigSection csUpdate )
	{
		if( csUpdate != null )
		{
			String        sSectionToUpdateName = csUpdate.getName();
			ConfigSection csToUpdate = readSection( sSectionToUpdateName );
			if( csToUpdate == null )
			{ setSection( csUpdate ); }
			else
			{
				// Only keys are merged; the subsections, comments and empty lines of csUpdate are
				// not. When no match exists, csUpdate itself is attached above, not a copy of it.
				Iterator itParameterNames = csUpdate.getKeyNamesVector().iterator();
				while( itParameterNames.hasNext() )
				{
					String sParamName = (String) itParameterNames.next();
					// Each name comes from the keys of csUpdate, so it is found. The null check
					// covers the null default.
					String sParamValue = csUpdate.readString( sParamName , null );
					if( sParamValue != null )
					{ csToUpdate.setString( sParamName , sParamValue ); }
				}
			}
		}
	}

	/**
	 * Deletes a subsection or key specified by name from this section.
	 *
	 * @param name  The name of the subsection or key field to delete.
	 */
	public synchronized void delete( String name )
	{
		// Removes both a subsection and a key with that name, if either is present. A null name
		// throws NullPointerException.
		configSections.remove( name.toLowerCase( Locale.getDefault() ) );
		configKeys.remove( name.toLowerCase( Locale.getDefault() ) );
	}

	/**
	 * Deletes a key specified by name from this section.
	 *
	 * @param name  The name of the key field to delete.
	 */
	public synchronized void deleteKey( String name )
	{
		// The instanceof guard leaves comment and empty-line entries alone even when their map key
		// matches.
		if( configKeys.get( name.toLowerCase( Locale.getDefault() ) ) instanceof ConfigKey )
			configKeys.remove( name.toLowerCase( Locale.getDefault() ) );
	}

	/**
	 * Deletes a subsection specified by name from this section.
	 *
	 * @param name  The name of the subsection to delete.
	 */
	public synchronized void deleteSection( String name )
	{
		configSections.remove( name.toLowerCase( Locale.getDefault() ) );
	}

	/**
	 * Adds an empty line to this ConfigSection (more accurately, stores the EOL character
	 * as the value to an unused variable, which will be displayed in the toString method).
	 */
	protected void addEmptyLine()
	{
		String empty = "";
		// Map keys must be unique, so each further empty line gets one more space: the third gets
		// a key of two spaces. toString writes the CRLF value.
		while( configKeys.containsKey( empty ) ) { empty+=" "; }
		configKeys.put( empty, CRLF );
	}

	/**
	 * Adds a comment to this ConfigSection.
	 *
	 * @param comment the String containing the comment
	 */
	protected void addComment( String comment )
	{
		// Only text starting with "//" is kept; anything else is ignored.
		if ( ( StringUtils.strValid( comment )) && ( comment.startsWith(COMMENT_START) ) )
		{
			String uniqueKey = comment;
			// A repeated comment is stored under its text plus trailing spaces, so every duplicate
			// is kept, in order.
			while( configKeys.containsKey( uniqueKey ) ) { uniqueKey+=" "; }
			configKeys.put( uniqueKey, ( comment + CRLF ) );
		}
	}

	/**
	 * Returns a string representation of this section and its keys and subsections.
	 *
	 * @return A String representation of this ConfigSection.
	 */
	public synchronized String toString()
	{
		StringBuffer           sbRet = new StringBuffer( 2048 );
		Iterator               iter;
		Iterator               iterSections;

		// The header uses the original spelling. A section "Server" holding Port=80 writes
		// "[Server]\r\nPort=80\r\n\r\n".
		sbRet.append( BEGIN_OPEN + m_sOriginalName + BEGIN_CLOSE  + CRLF );

		iter = configKeys.values().iterator();
		while( iter.hasNext() )
		{
			sbRet.append( iter.next() );
		}

		// A blank line separates the keys from the first subsection. Subsection headers carry no
		// nesting marker, so ConfigFile.parse reads them back as siblings.
		if ( !configSections.isEmpty() )
			sbRet.append( CRLF );

		iterSections = configSections.values().iterator();
		while( iterSections.hasNext() )
		{
			sbRet.append( iterSections.next() );
		}

		// Every section ends with a blank line. ConfigFile.parse drops the blank line before the
		// next header, so rewriting does not add more.
		sbRet.append( CRLF );

		return( sbRet.toString() );
	}

	/**
	 * Displays (via System.out) this section and its keys and subsections.
	 */
	public void display()
	{ System.out.println( toString() ); }

	/**
	 * Returns a String representing the original name of the child section specified
	 *
	 * @param sSection Name of the child section to get the original name for
	 * @return a String representing the original name
	 */
	public String getOriginalName( String sSection )
	{
		// For a missing section this returns sSection unchanged and attaches nothing. An invalid
		// name throws IllegalArgumentException.
		ConfigSection csSection = readSectionSafely( sSection );
		return( csSection.getOriginalName() );
	}

	/**
	 * Returns this ConfigSection as a Hashtable
	 *
	 * @return A Hashtable representation of this ConfigSection
	 */
	public synchronized Hashtable toHashtable()
	{
		Hashtable toReturn = new Hashtable();
		// The clones are shallow, so the values are the live sections and keys plus the comment
		// Strings. Keys are added after sections, so when a key and a subsection share a
		// lower-case name, only the key remains.
		toReturn.putAll( (LinkedHashMap) configSections.clone() );
		toReturn.putAll( (LinkedHashMap) configKeys.clone() );
		return( toReturn );
	}
}
