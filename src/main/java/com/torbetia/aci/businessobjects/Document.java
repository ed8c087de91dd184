package com.torbetia.aci.businessobjects;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Represents a document, or one of its subsections.  This class holds
 * properties like title, reference, reference encoding and database.  Note
 * that this is a bean class.
 *
 *
 */
public class Document
    extends AciBusinessObject
    implements Serializable
{
    private static final long serialVersionUID = 1917061611170702762L;

    /**
     * Used as the reference encoding until setReferenceEncoding changes it.
     */
    public static final String DEFAULT_REFERENCE_ENCODING = "iso-8859-1";

    /** The document's title */
    private String title;

    /** Encoding of the document's reference */
    private String referenceEncoding;

    /** The name of the database that the document is stored in. */
    private String database;



    /**
     * Simple constructor.  Do nothing, just set default values for
     * members.
     */
    public Document() {
        // Title and database start empty, so the getters and toString never see null from a new
        // document.
        super();
        title = "";
        database = "";
        referenceEncoding = DEFAULT_REFERENCE_ENCODING;
    }

    /**
     * Constructor for creating a document that does not have all of its
     * data filled in, but that will be initialized with a reference.
     *
     * @param sDocRef  The reference of the document
     */
    public Document(String sDocRef) {
        super(sDocRef);
        title = "";
        database = "";
        referenceEncoding = DEFAULT_REFERENCE_ENCODING;
    }





    /**
     * Set document's reference string.
     *
     * @param sDocRef The document's reference as output in the
     * COMMANDLIST document response from Categorize
     */
    public void setDocReference(String sDocRef) {
        // The reference is kept as the UID of AciBusinessObject, so getDocReference and getUID
        // return the same value.
        setUID(sDocRef);
    }

    /**
     * Set the document's title
     *
     * @param sTitle The document's title as output in the
     * COMMANDLIST document response from Categorize
     */
    public void setTitle(String sTitle) {
        if (sTitle != null) {
            title = sTitle;
        }
    }


    /**
     * Set the character encoding of the document's reference
     *
     * @param encoding Canonical name of the encoding
     *
     * @throws UnsupportedCharsetException If the encoding is unsupported
     *
     * @see Charset
     */
    public void setReferenceEncoding(String encoding)
    {
        // Charset.isSupported throws IllegalArgumentException for null and
        // IllegalCharsetNameException for a malformed name before this test. A well-formed but
        // unsupported name throws UnsupportedCharsetException. In every such case the previous
        // encoding stays.
        if (Charset.isSupported(encoding))
        {
            // The name is stored as passed, not changed to its canonical form. For example, the
            // alias "latin1" stays "latin1".
            referenceEncoding = encoding;
        }
        else
        {
            throw new UnsupportedCharsetException("Unsupported character encoding");
        }
    }


    /**
     * Specify the name of the database where the document is stored.
     *
     * @param sDatabase The document's database as output in the
     * COMMANDLIST document response from Categorize
     */
    public void setDatabase(String sDatabase) {
        if (sDatabase != null) {
            database = sDatabase;
        }
    }



    /**
     * Get the document's reference.
     *
     * @return The reference string for this document.
     */
    public String getDocReference() {
        return getUID();
    }

    /**
     * Get the document's title
     *
     * @return The title string for this document.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get the document's character encoding
     *
     * @return Canonical name of the character encoding
     */
    public String getReferenceEncoding()
    {
        return referenceEncoding;
    }

    /**
     * Get the document's database name.
     *
     * @return The name of the database where the document is stored.
     */
    public String getDatabase() {
        return database;
    }



    /**
     * Provide a nice textual representation of this document.
     */
    public String toString() {
        StringBuffer sbDocument = new StringBuffer(40);
        // For example, title "Report", reference "r1" and database "News" give
        // "Title:\tReport\nRef:\tr1\nDatabase:\tNews\n".
        sbDocument.append("Title:\t").append(getTitle()).append("\nRef:\t").append(getDocReference()).append("\nDatabase:\t").append(getDatabase()).append('\n');
        return sbDocument.toString();
    }


    /**
     * Test for equality with another object.
     *
     * @param obj The other object
     * @return true If the object is equal to this one.
     */
    public boolean equals(Object obj) {
        // Equality depends only on the reference; title, database and encoding are not compared.
        return (obj instanceof Document) && ((Document) obj).getDocReference().equals(getDocReference());
    }

    /**
     * Equal documents have the same reference, and so the same hash code.
     *
     * @return The hash code of the reference.
     */
    public int hashCode() {
        return getDocReference().hashCode();
    }

}
