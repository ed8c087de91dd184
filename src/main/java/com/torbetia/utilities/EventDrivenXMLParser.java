package com.torbetia.utilities;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A VERY basic event driven XML Parser.  This one is designed to work quickly
 * on small, space efficient xml documents.  Not intended to be used as an all
 * around xml parser but rather as a helper to deal with small xml documents.
 * This is a very UNORTHODOX way of parsing XML, producing special side effects,
 * so caution must be used when interpreting its output.  An empty element
 * (<tag/>) is treated as both a start and an end tag, so it generates a
 * startElementHandler call and an endElementHandler call.
 */
public class EventDrivenXMLParser
{

    //Instruction notes
    public static final int PARSE_START_TAG = 0;
    public static final int PARSE_END_TAG = 1;
    public static final int PARSE_EMPTY_TAG = 2;
    /**
     * tagInspector returns this for null or empty tag text, such as "<>". parse skips such tags.
     */
    public static final int PARSE_BAD_TAG = 3;
    public static final int PARSE_XML_TAG = 4;

    //The whole darn xml as a string
    protected String m_sXML;

    //The index into the xml that we are currently processing
    protected int m_nXMLIndex;

    /**
     * Default constructor, not much to do but.
     */
    public EventDrivenXMLParser()
    {
        super();
    }

    /**
     * Sets the xml to parse.
     * @param sXML The xml to parse.
     * @throws IllegalArgumentException if the xml is null or empty
     */
    public EventDrivenXMLParser( String sXML )
    {
        // Resets the read position so parse starts at the beginning. The text is trimmed before
        // parsing.
        m_nXMLIndex =  0;
        if ( StringUtils.strValid( sXML ) )
            m_sXML = sXML.trim();
        else
            throw new IllegalArgumentException( "XML must not be null" );
    }

    /**
     * Sets the current xml to work with.
     * @param sXML the xml to parse.
     * @see EventDrivenXMLParser#parse
     */
    public void setXML( String sXML )
    {
        m_nXMLIndex =  0;
        // Unlike the constructor there is no check here, so a null argument throws
        // NullPointerException from trim.
        m_sXML = sXML.trim();
    }

    /**
     * Parses the input xml.
     * @param sXML the xml to parse.
     * @see EventDrivenXMLParser#parse
     */
    public void parse( String sXML )
    {
        setXML( sXML );
        parse();
    }

    /**
     * The default handlers print to standard output. Attributes come out in Hashtable order, not
     * document order.
     */
    public void XMLElementHandler( String sTagName, Hashtable htAttributes )
    {
        System.out.print( "<" + sTagName );

        Enumeration enumAttributeKeys = htAttributes.keys();

        while ( enumAttributeKeys.hasMoreElements() )
        {
            String sAttribName = (String) enumAttributeKeys.nextElement();
            String sAttribValue = (String) htAttributes.get( sAttribName );

            System.out.print( " " + sAttribName + "=" + "\"" + sAttribValue + "\"" );
        }

        System.out.println( " ?>" );
    }

    public void startElementHandler( String sTagName, Hashtable htAttributes )
    {
        System.out.print( "<" + sTagName );

        Enumeration enumAttributeKeys = htAttributes.keys();

        while ( enumAttributeKeys.hasMoreElements() )
        {
            String sAttribName = (String) enumAttributeKeys.nextElement();
            String sAttribValue = (String) htAttributes.get( sAttribName );

            System.out.print( " " + sAttribName + "=" + "\"" + sAttribValue + "\"" );
        }

        System.out.println( ">" );
    }

    public void endElementHandler( String sTagName )
    {
        System.out.println( "</" + sTagName + ">" );
    }

    /**
     * Receives trimmed, unescaped text, which can be an empty string for whitespace-only runs
     * between tags.
     */
    public void charDataHandler( String sCharData )
    {
        System.out.println( sCharData );
    }

    /**
     * The actual parsing method.  Will go through the xml and determine the various
     * cases and deal with them appropriately.  The most important cases are probably
     * the start, end and empty tag elements.  Preprocessor instructions are handled
     * using a tag handler as well.
     * @see EventDrivenXMLParser#setXML
     */
    public void parse()
    {
        int nTagType = -1;
        int nOpeningBraceIdx = -1; //Starting index of the opening brace '<'
        int nCurrentXMLLength = m_sXML.length();
        String sCharData;
        String sTagContents;

        // Each pass moves m_nXMLIndex past exactly one tag or one run of text, so the loop ends.
        while( nCurrentXMLLength > m_nXMLIndex )
        {
            //Find the next opening brace
            nOpeningBraceIdx = findNextOpeningBrace();


            // A brace at the current index is a tag, and a brace further on means text comes
            // first. -1 means only trailing text remains, and that text is dropped: in "<a>x" the
            // "x" is never reported.
            if ( nOpeningBraceIdx == m_nXMLIndex ) //Got a tag
            {
                sTagContents = extractTagFromXML();

                nTagType = tagInspector( sTagContents );

                switch( nTagType )
                {
                    case PARSE_START_TAG:
                        dealWithStartTag( sTagContents );
                        break;

                    case PARSE_END_TAG:
                        dealWithEndTag( sTagContents );
                        break;

                    case PARSE_EMPTY_TAG:
                        dealWithEmptyTag( sTagContents );
                        break;
                    // Nothing is reported for a bad tag. The index has already moved past it.
                    case PARSE_BAD_TAG:
                        break;
                    case PARSE_XML_TAG:
                        // Tags starting with '?' come here. "<?xml version='1.0'?>" gives the name
                        // "?xml" and the attribute version="1.0".
                        dealWithXMLTag( sTagContents );
                        break;

                    default: // ignore stuff we can't work with
                } //End of switch
            }
            else if ( nOpeningBraceIdx > m_nXMLIndex )// Can at least get some char data
            {
                sCharData = extractCharDataFromXML();
                dealWithCharData( sCharData );
            }
            else //Can't find any more tags so we must be all finished up here
                break;
        }
    }

    private void dealWithStartTag( String sTagText )
    {
        String sTagName;
        Hashtable hmAttributes;

        sTagName = extractNameFromTagText( sTagText );
        hmAttributes = extractAttributesFromTagText( sTagText, sTagName );

        startElementHandler( sTagName, hmAttributes );
    }

    private void dealWithXMLTag( String sTagText )
    {
        String sTagName = extractNameFromTagText( sTagText );
        Hashtable hmAttributes = extractAttributesFromTagText( sTagText, sTagName );

        XMLElementHandler( sTagName, hmAttributes );
    }

    private void dealWithEndTag( String sTagText )
    {
        String sTagName;

        sTagName = extractNameFromTagText( sTagText );

        endElementHandler( sTagName );
    }

    private void dealWithEmptyTag( String sTagText )
    {
        String sTagName;
        Hashtable hmEmpty;

        sTagName = extractNameFromTagText( sTagText );
        hmEmpty = extractAttributesFromTagText( sTagText, sTagName );

        // An empty tag reports a start with its attributes, then an end, in that order.
        startElementHandler( sTagName, hmEmpty );
        endElementHandler( sTagName );
    }

    private void dealWithCharData( String sCharData )
    {
        // Character data and attribute names and values are unescaped. Tag names are not.
        charDataHandler( StringUtils.XMLUnescape( sCharData ) );

    }

    /**
     * Returns -1 when no further '<' exists.
     */
    private int findNextOpeningBrace()
    {
        return m_sXML.indexOf( '<', m_nXMLIndex );
    }

    /**
     * Grabs the entire tag as text from a given start position.
     */
    private String extractTagFromXML()
    {
        //Find the next closing brace
        int nClosingBrace = m_sXML.indexOf( '>', m_nXMLIndex );

        String sTagText = null;

        //Make sure nClosingBrace might be -1 if the XML is unterminated for some reason
        if ( nClosingBrace != -1 )
            sTagText = m_sXML.substring( m_nXMLIndex + 1, nClosingBrace );

        //Keep the index up to date for our friends; an unterminated tag ends the parse
        m_nXMLIndex = ( nClosingBrace == -1 ) ? m_sXML.length() : nClosingBrace + 1;
        return ( sTagText == null ) ? null : sTagText.trim();
    }

    private String extractCharDataFromXML()
    {
        String sCharData = "";

        //Find the next opening brace
        int nNextOpeningBrace = m_sXML.indexOf( '<', m_nXMLIndex );

        //Make sure nNextOpeningBrace might be -1 if the XML is unterminated for some reason
        if ( nNextOpeningBrace != -1 )
            sCharData = m_sXML.substring( m_nXMLIndex, nNextOpeningBrace );

        //Make sure we're all pointed at the next opening brace
        m_nXMLIndex = nNextOpeningBrace;
        return sCharData.trim();
    }

    /**
     * Only a space character splits the name from the attributes. A leading '/' (end tag) or
     * trailing '/' (empty tag) is removed: "/item" and "item/" both give "item", and "/ item"
     * gives "item" through the lone-slash case.
     */
    private static String extractNameFromTagText( String sTagText )
    {
        String sTagName = "";

        if ( sTagText != null )
        {
            //Find the first white space - if there is one
            int nWhiteSpaceIdx = sTagText.indexOf( ' ' );

            if ( -1 == nWhiteSpaceIdx )
                sTagName = sTagText.trim();
            else
                sTagName = sTagText.substring( 0, nWhiteSpaceIdx ).trim();

            //Handle a lone slash separated from the tag name by white space
            if ( "/".equals( sTagName ) && -1 != nWhiteSpaceIdx )
            {
                //search again
                int nSecondWhiteSpaceIdx = sTagText.indexOf( ' ', nWhiteSpaceIdx + 1 );

                if ( -1 == nSecondWhiteSpaceIdx )
                    sTagName = sTagText.substring( nWhiteSpaceIdx, sTagText.length() ).trim();
                else
                    sTagName = sTagText.substring( nWhiteSpaceIdx, nSecondWhiteSpaceIdx ).trim();
            }

            if ( sTagName.charAt( 0 ) == '/' ) //Trim off the first / for end tags
                sTagName = sTagName.substring( 1 );
            else if ( sTagName.charAt( sTagName.length() - 1 ) == '/' ) //Trim off last / for empty tags
                sTagName = sTagName.substring( 0, sTagName.length() - 1 );
        }
        return sTagName.trim();
    }

    private static Hashtable extractAttributesFromTagText( String tagText, String sTagName )
    {
        Hashtable hmAttribs = new Hashtable( 2 );

        if ( tagText != null )
        {
            String sTagText = tagText.trim();

            // Attributes start after the first occurrence of the name. For "/a" the remainder is
            // empty and the table stays empty. For "br x='1'/" the trailing '/' has no '=' and
            // ends the scan.
            int nStartOfAttribsIdx = sTagText.indexOf( sTagName ) + sTagName.length();

            if ( nStartOfAttribsIdx != -1 )
            {
                //Grab the attribute string
                String sAttribText = sTagText.substring( nStartOfAttribsIdx, sTagText.length() );

                //Hand this off to build the attribute table
                hmAttribs = assembleAttributes( sAttribText );
            }
        }

        return hmAttribs;
    }

    //Get all attributes for this tag
    private static Hashtable assembleAttributes( String sTagAttributeText )
    {
        Hashtable hmAttribs = new Hashtable( 2 );

        String sAttribName = null;
        String sAttribValue = null;

        int nEqualsIndex = 0;
        int nFirstQuoteIndex = 0;
        int nSecondQuoteIndex = 0;

        //Initialise the search
        nEqualsIndex = sTagAttributeText.indexOf( '=' );

        //Start processing
        while ( nEqualsIndex > 0 )
        {
            //Somthing there
            nEqualsIndex = sTagAttributeText.indexOf( '=' );

            if ( nEqualsIndex > 0 ) //The luck keeps on coming
            {
                int nSingleQuoteIndex = sTagAttributeText.indexOf( '\'', nEqualsIndex );
                int nDoubleQuoteIndex = sTagAttributeText.indexOf( '"', nEqualsIndex );

                //Check quotes welcome to the logic puzzle!
                if ( nSingleQuoteIndex == -1 && nDoubleQuoteIndex == -1 )
                {
                    //Undefined
                    nFirstQuoteIndex = -1;
                }
                else if ( nSingleQuoteIndex > 0 && nDoubleQuoteIndex > 0 )
                {
                    //Lucky
                    nFirstQuoteIndex = Math.min( nSingleQuoteIndex, nDoubleQuoteIndex );
                }
                else if ( nSingleQuoteIndex == -1 )
                {
                    //Must be double su we know that all is groovy
                    nFirstQuoteIndex = nDoubleQuoteIndex;
                }
                else if ( nDoubleQuoteIndex == -1 )
                {
                    //Must be single su we know that all is groovy
                    nFirstQuoteIndex = nSingleQuoteIndex;
                }

                //Check if the 1st quote since the 2nd is completely dependant on the 1st quote
                if ( nFirstQuoteIndex > 0 )
                {
                    nSecondQuoteIndex = sTagAttributeText.indexOf( sTagAttributeText.charAt( nFirstQuoteIndex ), nFirstQuoteIndex + 1 );

                    if ( nSecondQuoteIndex > 0 ) //Last test to ensure correct initialisation
                    {
                        try
                        {
                            sAttribName = sTagAttributeText.substring( 0, nEqualsIndex ).trim();
                            sAttribValue = sTagAttributeText.substring( nFirstQuoteIndex + 1, nSecondQuoteIndex ).trim();
                        }
                        catch ( StringIndexOutOfBoundsException sioobe )
                        {
                            // The attributes gathered before the failing one are still returned.
                            sioobe.printStackTrace();
                            return hmAttribs;
                        }

                        hmAttribs.put( StringUtils.XMLUnescape( sAttribName ),
                                       StringUtils.XMLUnescape( sAttribValue ) );

                        //Truncate the input
                        sTagAttributeText = sTagAttributeText.substring( nSecondQuoteIndex + 1 ).trim();
                    }
                    else //Parse error
                    {
                        //There should be a closing quote but its not there
                        break;
                    }
                }
                else //Parse error
                {
                    //There should be a quote but its not there so return what we got
                    break;
                }
            }
            else if ( nEqualsIndex == -1 ) //No more to find
            {
                break;
            }
            else //Some other error reading the attributes
            {
                break;
            }
        }

        return hmAttribs;
    }


    /**
     * The order matters. A leading '/' is checked first, so "/" alone is an end tag. A leading '?'
     * comes before the trailing-'/' check for empty tags.
     */
    private static int tagInspector( String sTagText )
    {
        int nTagType = PARSE_BAD_TAG;

        if ( sTagText != null && sTagText.length() > 0 )
        {

            //Check for an end tag first
            if ( sTagText.charAt( 0 ) == '/' )
            {
                nTagType = PARSE_END_TAG;
            }
            else if ( sTagText.charAt( 0 ) == '?' )
            {
                nTagType = PARSE_XML_TAG;
            }
            else if ( sTagText.charAt( sTagText.length() - 1 ) == '/' )
            {
                //Check for an empty tag
                nTagType = PARSE_EMPTY_TAG;
            }
            else
            {
                //Must be a start tag
                nTagType = PARSE_START_TAG;
            }
        }

        return nTagType;
    }


}
