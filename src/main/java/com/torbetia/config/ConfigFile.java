package com.torbetia.config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * ConfigFile is a representation of a config file being read or written.
 */
public class ConfigFile extends ConfigSection
{
	private static final long serialVersionUID = 7965639382120753814L;

	private String fileName;

	/**
	 * Default constructor.
	 */
	public ConfigFile()
	{
		super();
		configSections = new LinkedHashMap();
		m_nType        = IS_FILE;
	}

	/**
	 * Constructor that builds a ConfigFile from a ConfigSection.
	 *
	 * @param csSection the ConfigSection to build this object from.
	 */
	public ConfigFile( ConfigSection csSection )
	{
		// The subsection map is shared, not copied, so changes through either object show in both.
		// Only the names, the value and the subsections are taken over; the keys and comments of
		// csSection are not.
		this();
		if ( csSection != null )
		{
			m_sOriginalName = csSection.m_sOriginalName;
			m_sName = csSection.m_sName;
			m_sValue = csSection.m_sValue;
			configSections = csSection.configSections;
			m_nType        = IS_FILE;
		}
	}

	/**
	 * Constructor that reads in the file located at the path provided.
	 *
	 * @param sFilePath The path and/or name of the file to be read in.
	 *
	 * @throws FileNotFoundException if the file cannot be located.
	 * @throws NullPointerException if sFilePath is null.
	 */
	public ConfigFile( String sFilePath )
		throws FileNotFoundException
	{
		super();

		fileName = sFilePath;
		read( sFilePath );

		// super() set the type to IS_SECTION, and read does not change it, so it is set here.
		m_nType = IS_FILE;
	}

	/**
	 * Reads the file specified in sFilename and fills out all of the objects based
	 * on the information within. This method utilizes methods within the ConfigSection class.
	 *
	 * @param sFilename the String path or filename to be read.
	 *
	 * @throws FileNotFoundException if the file cannot be found.
	 */
	public void read( String sFilename )
		throws FileNotFoundException
	{
		String  sRet     = null;
		File    file = new File( sFilename );

		if( file != null )
		{
			// A missing file is the only failure reported. Any error while opening or reading is
			// caught below, and an empty string is parsed instead, which leaves the contents
			// unchanged.
			if( !file.exists() )
				throw( new FileNotFoundException( "Cannot read config file at " + sFilename ) );

			// fileName changes only once the file is known to exist, so write() goes to the last
			// file found.
			fileName = sFilename;

			try
			{
				// FileReader uses the platform default encoding. readLine strips "\n", "\r\n" or
				// "\r", and each line is rejoined with "\n", so parse sees a single kind of line
				// ending.
				BufferedReader fin = new BufferedReader( new FileReader( sFilename ) );
				try
				{
					StringBuffer sbFileContents = new StringBuffer();

					String line = fin.readLine();
					while( line != null )
					{
						sbFileContents.append( line ).append( '\n' );
						line = fin.readLine();
					}
					sRet = sbFileContents.toString();
				}
				finally
				{ fin.close(); }
			}
			catch( Exception e )
			{ sRet = ""; }

			// parse adds to what this object already holds and does not clear it first. A header
			// with disallowed characters throws IllegalArgumentException from here, outside the
			// catch.
			parse( sRet );
		}
	}


	/**
	 * Reads the file specified in sFilename using the given encoding and fills out all of
	 * the objects based on the information within. This method utilizes methods within the
	 * ConfigSection class.
	 *
	 * @param sFilename the String path or filename to be read.
	 * @param sEncoding the character encoding of the file.
	 *
	 * @throws FileNotFoundException if the file cannot be found.
	 */
	public void read( String sFilename , String sEncoding )
		throws FileNotFoundException , UnsupportedEncodingException
	{
		String  sRet     = null;
		File    file = new File( sFilename );

		if( file != null )
		{
			if( !file.exists() )
				throw( new FileNotFoundException( "Cannot read config file at " + sFilename ) );

			fileName = sFilename;

			try
			{
				FileInputStream fileInputStream = new FileInputStream( file );
				try
				{
					// An unknown encoding name throws here, inside the try, so it is handled like any
					// read error and an empty string is parsed. The file is closed either way.
					InputStreamReader inputStreamReader = new InputStreamReader( fileInputStream , sEncoding );
					BufferedReader fin = new BufferedReader( inputStreamReader );
					StringBuffer sbFileContents = new StringBuffer();

					String line = fin.readLine();
					while( line != null )
					{
						sbFileContents.append( line ).append( '\n' );
						line = fin.readLine();
					}
					fin.close();
					sRet = sbFileContents.toString();
				}
				finally
				{ fileInputStream.close(); }
			}
			catch( Exception e )
			{ sRet = ""; }

			parse( sRet );
		}
	}


	/**
	 * Parses a string containing the contents of a config file.
	 *
	 * @param sConfig the String to be parsed.
	 */
	public void parse( String sConfig )
	{
		ConfigSection  currentSection = null;
		ConfigEntry    currentEntry   = this;
		ConfigKey      currentKey     = null;
		int            nEqPos         = -1;

		// split drops trailing empty strings, so blank lines at the end of the text are never
		// seen.
		String[] tokens = sConfig.split( "\n" );
		for( int i = 0; i< tokens.length; i++ )
		{
			String line = tokens[i] ;
			// trim also removes a "\r" left over when text with CRLF endings is passed in
			// directly.
			line = line.trim();

			// Blank lines before the first header are dropped because no section exists to hold
			// them. The look-ahead tests the next line untrimmed, so an indented header does not
			// count as a header there. ConfigSection.toString ends every section with a blank
			// line, so keeping the one before a header would add a line on each rewrite.
			if( line.length() == 0 )
			{
				// Blank lines directly before a section header are not kept
				if( currentSection != null &&
				    ( ( i + 1 >= tokens.length ) || ( tokens[ i + 1 ].length() == 0 ) ||
				      !tokens[ i + 1 ].startsWith( BEGIN_OPEN ) || !tokens[ i + 1 ].endsWith( BEGIN_CLOSE ) ) )
					currentSection.addEmptyLine();
			}
			else if( line.startsWith( BEGIN_OPEN ) && line.endsWith( BEGIN_CLOSE ) )
			{
				// A section is stored only when the next header or the end of the text is reached.
				// Every header becomes a direct child of this file, so nesting is not rebuilt. A
				// later section with the same name, in any case, replaces the earlier one.
				if( currentSection != null )
					setSection( currentSection );

				// The name runs up to the first ']' after '[', so "[Server]" gives "Server".
				// ConfigSection throws IllegalArgumentException for a disallowed name, and that
				// exception escapes parse.
				currentSection = new ConfigSection( line.substring( BEGIN_OPEN.length(), line.indexOf( BEGIN_CLOSE, BEGIN_OPEN.length() ) ) ) ;
				currentEntry   = currentSection;
			}
			else if( Character.isLetterOrDigit( line.charAt( 0 ) ) && line.indexOf( KEY_VALUE_SEPARATOR.charAt( 0 ) ) != -1 )
			{
				// A key line must start with a letter or digit and contain '='. Other lines that
				// are neither headers nor "//" comments are dropped. The line is split at the
				// first '=', so the value may contain more '=' signs. Neither side is trimmed:
				// "Port = 80" gives the name "Port " and the value " 80".
				nEqPos = line.indexOf( KEY_VALUE_SEPARATOR.charAt( 0 ) );
				currentKey   = new ConfigKey( line.substring( 0, nEqPos ), line.substring( nEqPos + 1 ) ) ;
				// Keys before the first header have no section and are dropped, unlike comments. A
				// repeated key name in a section takes the new value but keeps its first position.
				if( currentSection != null )
					currentSection.setKey(currentKey);
				currentEntry = currentKey;
			}
			else if( line.startsWith( ConfigEntry.COMMENT_START ) )
			{
				// Comments before the first header are kept on the file itself and are written
				// before all sections.
				if( currentSection != null )
					currentSection.addComment(line);
				else
					addComment(line);
			}
		}
		// Stores the last section. This does nothing when the text had no header.
		setSection( currentSection );
	}


	/**
	 * Writes out the config file to filesystem location specified in parameter #1.
	 *
	 * @param sConfigFileName the String path of the config file to write to.
	 *
	 * @return -1 if an exception occurred; 0 otherwise.
	 */
	public synchronized int writeTo( String sConfigFileName, boolean dosFormat )
	{
		BufferedWriter fos = null;
		int            nRet = 0;

		try
		{
			// FileWriter uses the platform default encoding and truncates the target. toString
			// always ends lines with CRLF.
			fos = new BufferedWriter( new FileWriter( sConfigFileName ) );
			fos.write( toString() );
			fos.flush();
		}
		catch( Exception e )
		{ nRet = -1; }
		finally
		{
			if( fos != null )
			{
				try
				{ fos.close(); }
				catch( IOException ioe )
				{ }
			}
		}
		// Any failure, including a null file name, gives -1. An error on close is ignored and does
		// not change the result.
		return( nRet );
	}

	
	/**
	 * Writes out the config file to filesystem location specified in parameter #1.
	 *
	 * @param sConfigFileName the String path of the config file to write to.
	 *
	 * @return -1 if an exception occurred; 0 otherwise.
	 */
	public synchronized int writeTo( String sConfigFileName , String sEncoding )
	{
		BufferedWriter fos = null;
		int            nRet = 0;

		try
		{
			// The encoding name is checked before the file is opened, so an unknown encoding
			// returns -1 and leaves the file as it was.
			Charset charset = Charset.forName( sEncoding );
			fos = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( sConfigFileName ) , charset ) );
			fos.write( toString() );
			fos.flush();
		}
		catch( Exception e )
		{ nRet = -1; }
		finally
		{
			if( fos != null )
			{
				try
				{ fos.close(); }
				catch( IOException ioe )
				{ }
			}
		}
		return( nRet );
	}


	/**
	 * Writes out the config file over itself on the filesystem.
	 *
	 */
	public synchronized void write()
	{ writeTo( fileName, false ); }

	/**
	 * Writes out the config file with the encoding.
	 *
	 */
	public synchronized void write(String sEncoding)
	{ writeTo( fileName , sEncoding ); }


	/**
	 * Produces a string representation of this ConfigFile.
	 *
	 * @return A String that represents this ConfigFile object.
	 */
	public synchronized String toString()
	{
		StringBuffer          sbRet = new StringBuffer( 2048 );
		Iterator              iter;
		Iterator              iterSections;

		// The entries of the file itself, that is the comments read before the first header, come
		// first with no header line. Each section then writes its own header and ends with a blank
		// line.
		iter = configKeys.values().iterator();
		while( iter.hasNext() )
		{
			sbRet.append( iter.next() );
		}


		iterSections = configSections.values().iterator();
		while( iterSections.hasNext() )
		{
			sbRet.append( iterSections.next() );
		}

		return( sbRet.toString() );
	}

	/**
	 * Prints out a representation of this config file to System.out as it would appear in a file
	 * for debugging purposes.
	 */
	public void display()
	{ System.out.println( toString() ); }


	/**
	 * Reads the string value of a key within a section
	 *
	 * @param  sSection      The name of the section containing the key 
	 * @param  sKey          The name of the key field to get the value for
	 * @param  sDefault      The default value if key does not exist or has no value
	 *
	 * @return sRet          The value as a string
	 */
	public synchronized String readString( String sSection, String sKey, String sDefault )
	{
		// The section name is matched case-insensitively. A section that readSection does not find
		// gives sDefault without the key being looked up.
		String         sRet     = sDefault;
		
		ConfigSection section = readSection( sSection );
		if( section != null )
			sRet = section.readString( sKey, sDefault );
		
		return( sRet );
	}

	/**
	 * Reads the string value of a key within a section
	 *
	 * @param  sSection      The name of the section containing the key 
	 * @param  sKey          The name of the key field to get the value for
	 *
	 * @return sRet          The value as a string
	 */
	public String readString( String sSection, String sKey )
	{
		return readString( sSection, sKey, "" );
	}


	/**
	 * Reads the encrypted string value of a key within a section
	 *
	 * @param  sSection      The name of the section containing the key 
	 * @param  sKey          The name of the key field to get the value for
	 * @param  sDefault      The default value if key does not exist or has no value
	 *
	 * @return sRet          The value as a string
	 */
	public synchronized String readEncryptedString( String sSection , String sKey , String sDefault )
	{
		String         sRet     = sDefault;
		
		ConfigSection section   = readSection( sSection );
		if( section != null )
			sRet = section.readEncryptedString( sKey, sDefault );
		
		return( sRet );
	}


	/**
	 * Reads the encrypted string value of a key within a section
	 *
	 * @param  sSection      The name of the section containing the key 
	 * @param  sKey          The name of the key field to get the value for
	 *
	 * @return sRet          The value as a string
	 */
	public String readEncryptedString( String sSection , String sKey )
	{
		return( readEncryptedString( sSection , sKey , "" ) );
	}

	
	/**
	 * Reads the integer value of a key within a section
	 *
	 * @param  sSection      The name of the section containing the key 
	 * @param  sKey          The name of the key field to get the value for
	 * @param  nDefault      The default value if the value can not be converted to an int
	 *
	 * @return nRet          The value as an int
	 */    
	public synchronized int readInt( String sSection, String sKey, int nDefault )
	{
		int            nRet     = nDefault;
		
		ConfigSection section   = readSection( sSection );
		if( section != null )
			nRet    = section.readInt( sKey, nDefault );

		return( nRet );
	}
	
	/**
	 * Reads the integer value of a key within a section
	 *
	 * @param  sSection      The name of the section containing the key 
	 * @param  sKey          The name of the key field to get the value for
	 *
	 * @return nRet          The value as an int
	 */    
	public synchronized int readInt( String sSection , String sKey )
	{
		return( readInt( sSection , sKey , 0 ) );
	}


	/**
	 * Reads the long value of a key within a section
	 *
	 * @param  sSection      The name of the section containing the key 
	 * @param  sKey          The name of the key field to get the value for
	 * @param  lnDefault     The default value if the value can not be converted to a long
	 *
	 * @return lnRet         The value as a long
	 */    
	public synchronized long readLong( String sSection , String sKey , long lnDefault )
	{
		long         lnRet = lnDefault;

		ConfigSection section   = readSection( sSection );
		if( section != null )
			lnRet    = section.readLong( sKey, lnDefault );

		return( lnRet );
	}
	
	/**
	 * Reads the long value of a key within a section
	 *
	 * @param  sSection      The name of the section containing the key 
	 * @param  sKey          The name of the key field to get the value for
	 *
	 * @return lnRet         The value as a long
	 */    
	public long readLong( String sSection , String sKey )
	{
		return( readLong( sSection , sKey , 0 ) );
	}

	/**
	 * Reads the boolean value of a key within a section
	 *
	 * @param  sSection      The name of the section containing the key
	 * @param  sKey          The name of the key field to get the value for
	 * @param  bDefault      The default value if the value is not a boolean
	 *
	 * @return bRet          The value as a boolean.
	 */
	public synchronized boolean readBoolean( String sSection, String sKey, boolean bDefault )
	{
		boolean        bRet    = bDefault;

		ConfigSection section  = readSection( sSection );
		if( section != null )
			bRet   = section.readBoolean( sKey, bDefault );
		
		return( bRet );
	}
	
	/**
	 * Reads the boolean value of a key within a section
	 *
	 * @param  sSection      The name of the section containing the key
	 * @param  sKey          The name of the key field to get the value for
	 *
	 * @return bRet          The value as a boolean.
	 */
	public boolean readBoolean( String sSection , String sKey )
	{
		return( readBoolean( sSection , sKey , false ) );
	}
	
	
	/**
	 * Reads the double value of key within section 
	 *
	 * @param  sSection      The name of the section containing the key
	 * @param  sKey          The name of the key to get the value for
	 * @param  dDefault      The default value if the value can not be converted to a double
	 *
	 * @return dRet          the value as a double 
	 */
	public synchronized double readDouble( String sSection , String sKey , double dDefault )
	{
		double         dRet    = dDefault;
		
		ConfigSection  section = readSection( sSection );

		if( section != null )
			dRet   = section.readDouble( sKey , dDefault );
		
		return( dRet );
	}
	
	/**
	 * Reads the double value of key within section 
	 *
	 * @param  sSection      The name of the section containing the key
	 * @param  sKey          The name of the key to get the value for
	 *
	 * @return dRet          the value as a double 
	 */
	public double readDouble( String sSection , String sKey )
	{
		return( readDouble( sSection , sKey , 0.0 ) );
	}
		

	/**
	 * Sets the string value of a key within a section
	 *
	 * @param  sSection      The name of the section containing the key
	 * @param  sKey          The name of the key to set
	 * @param  sValue        The value of the key
	 */
	public void setString( String sSection , String sKey , String sValue )
	{
		// readSectionSafely returns a new, detached section when none exists, and setSection then
		// attaches it. For an existing section the put keeps its position. An invalid section or
		// key name throws IllegalArgumentException.
		ConfigSection section = readSectionSafely( sSection );
		
		// Unlike ConfigSection.setString, a null value is not ignored here; ConfigKey stores it as
		// the text "null".
		section.setKey( new ConfigKey( sKey , sValue ) );
		setSection( section );
	}


	/**
	 * Sets the encrypted string value of a key within a section
	 *
	 * @param  sSection      The name of the section containing the key
	 * @param  sKey          The name of the key to set
	 * @param  sValue        The value of the key, which will be encrypted
	 */
	public void setEncryptedString( String sSection , String sKey , String sValue )
	{
		ConfigSection section = readSectionSafely( sSection );
		
		// The section ignores a null name or value, but a missing section is still created empty
		// and attached.
		section.setEncryptedString( sKey , sValue );
		setSection( section );
	}


	/**
	 * Returns the filename of this config file, if it was read from disk. Otherwise, it should
	 * be null.
	 *
	 * @return A String representing the filename.
	 */
	public String getFilename()
	{ return( fileName ); }
}
