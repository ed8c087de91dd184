package com.torbetia.aci.businessobjects;

import java.io.Serializable;

/**
 * Represents a training document in an IDOL category.
 * All training mechanisms (add to category, get training info) return the same.
 *
 *
 */
public class CategoryTrainingDocument
    extends AciBusinessObject
    implements Serializable
{
    /**
     * The class implements Serializable, so this fixed value lets stored instances still read back
     * after compatible changes to the class.
     */
    private static final long serialVersionUID = -5162609389499550241L;


    /*
     * Various possible types of a training document.
     */
    /** This indicates that the training document was from an IDOL query. */
    public static final String TRAINING_TYPE_IDOL = "DREDOCUMENT";

    /** This indicates that a universal resource locator was submitted for training. */
    public static final String TRAINING_TYPE_URL = "URLDOWNLOAD";

    /** This indicates that the file was uploaded for training. */
    public static final String TRAINING_TYPE_UPLOAD = "FILEUPLOAD";

    /** This indicates that the type was unknown.  This is the default type. */
    public static final String TRAINING_TYPE_UNKNOWN = "UNKNOWN";



    /** The title of the training document. */
    private String title;

    /** The reference of the document for training. */
    private String docReference;

    /** The content of the document. */
    private String content;

    /** The type of the training document.*/
    private String type;


    /**
     * Simple constructor.  Do nothing, just initialize members.
     */
    public CategoryTrainingDocument() {
        // Every string field starts non-null and the type starts as UNKNOWN, so the getters and
        // the type checks below never see null.
        super();
        title = "";
        type = TRAINING_TYPE_UNKNOWN;
        docReference = "";
        content = "";
    }

    /**
     * Constructor for creating a training document which will not have all of
     * its data filled in, but which will be initialized with an ID.
     *
     * @param sID The ID of the document
     */
    public CategoryTrainingDocument(String sID) {
        // Same defaults as the no-argument constructor; only the ID handed to the superclass
        // differs.
        super(sID);
        title = "";
        type = TRAINING_TYPE_UNKNOWN;
        docReference = "";
        content = "";
    }


    /**
     * Set the ACI reference for the temporary file location on the server.
     *
     * @param sDocRef  The document's reference as output in the COMMANDLIST document
     *                 response from GetTrainingInfo
     */
    public void setDocReference(String sDocRef) {
        // Null is ignored and the previous value kept, so the reference is never null.
        if (sDocRef != null) {
            docReference = sDocRef;
        }
    }

    /**
     * Set the title of the training document.
     *
     * @param sTitle The document's title as output in the COMMANDLIST document response
     * from GetTrainingInfo
     */
    public void setTitle(String sTitle) {
        if (sTitle != null) {
            title = sTitle;
        }
    }

    /**
     * Set the type of document for categorization.  Types other than IDOL,
     * URL or Upload are ignored.
     *
     * @param sType The document's type as output in the COMMANDLIST document response
     * from GetTrainingInfo
     */
    public void setType(String sType) {
        // Only the IDOL, URL and upload values get through isPossibleType, so UNKNOWN or any other
        // string leaves the current type unchanged. Once a real type is set it cannot go back to
        // UNKNOWN through this setter.
        if ((sType != null) && isPossibleType(sType)) {
            type = sType;
        }
    }

    /**
     * Set the content of the training document
     *
     * @param sContent The content of the training document
     */
    public void setContent(String sContent) {
        if (sContent != null) {
            content = sContent;
        }
    }


    /**
    * Get the document reference
    *
    * @return The document reference
    */
    public String getDocReference() {
        return docReference;
    }

    /**
     * Get the title of the training document.
     * @return The title of the document
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get the type of the training document.
     * @return The type of the document
     */
    public String getType() {
        return type;
    }

    /**
     * Get the content of the document.
     * @return The content of the document
     */
    public String getContent() {
        return content;
    }



    /**
     * Test if the document type is an IDOL query.
     * @return true If the document type is an IDOL query
     */
    public boolean isIDOLDocType() {
        // The type is never null here, because the constructors and setType never store null.
        return getType().equals(TRAINING_TYPE_IDOL);
    }

    /**
     * Test if the document type is a URL Download.
     * @return true If the document type is URL Download
     */
    public boolean isURLType() {
        return getType().equals(TRAINING_TYPE_URL);
    }

    /**
     * Test if the document type is an Upload.
     * @return true If the document type is File Upload
     */
    public boolean isUploadType() {
        return getType().equals(TRAINING_TYPE_UPLOAD);
    }


    /**
     * Test for equality with another object.
     *
     * @param obj The object to compare this object to.
     *
     * @return true If this object is equal to the passed in object
     */
    @Override
    public boolean equals(Object obj) {
        // Two training documents are equal when their references match; title, content and type
        // are not compared.
        return (obj instanceof CategoryTrainingDocument)
                && ((CategoryTrainingDocument) obj).getDocReference().equals(getDocReference());
    }


    /**
     * Ensure that a given string is a valid type value for this class.
     * @param sType The type to check.
     */
    private boolean isPossibleType(String sType) {
        // The comparison is exact and case-sensitive, so "dredocument" is rejected.
        boolean bIsPossible = false;
        if (sType.equals(TRAINING_TYPE_IDOL) || sType.equals(TRAINING_TYPE_URL)
            || sType.equals(TRAINING_TYPE_UPLOAD))
        {
            bIsPossible = true;
        }
        return bIsPossible;
    }
}
