package com.torbetia.aci.services;

import com.torbetia.aci.AciAction;
import com.torbetia.aci.AciConnection;
import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.AciResponse;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.businessobjects.Document;
import com.torbetia.aci.businessobjects.ResultDocument;
import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.businessobjects.XMLResultDocument;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.encryption.EncryptionDetails;
import com.torbetia.utilities.HTTPUtils;
import com.torbetia.utilities.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

/**
 * Superclass for all Service classes. Encapsulates the Connection and provides several 
 * useful methods, several of which delegate to AciConnection.
 * <p>
 * Use some of AciService
 * methods as an interface to adjust the connection to the IDOL Server.
 * <p>
 * In order to modify the characteristics of the network connection or character encoding
 * to the ACI Server, use the Set methods for this class.
 * 
 */
class AciService
{
    /**
     * The default character encoding to use when the character encoding settings have not been set.
     */
    private static final String DEFAULT_ENCODING = "utf-8";

    /**
     * The Tag name for inner content for IDX documents.
     */
    private static String RESULT_IDX_CONTENT_TAG_NAME = "DOCUMENT";

    // The AciConnection - allows us to connect to IDOL & send Aci Actions.
    protected AciConnection _aciServer = new AciConnection();

    /** Whether we should call this engines documents by reference. If false documents are identified by their autn:id field instead. */
    protected boolean callDocsByReference;

    /**
     * Create the AciService from an existing AciConnectionDetails object. This is the AciService object
     * associated with the supplied connection details.
     * 
     * @param aciServiceDetails The connection details to use.
     */
    public AciService(AciConnectionDetails aciServiceDetails) {
        // set character encoding to default
        try{setEncoding(DEFAULT_ENCODING);}catch(UnsupportedEncodingException uee){}
        // access docs by reference by default
        setCallDocsByReference(true);
        
        // if the details are valid, then apply them.
        if (aciServiceDetails != null) {
            // Encoding and by-reference mode are set first, and a refused encoding is swallowed,
            // so construction never fails on it. Null details are skipped, so no connection
            // details are applied.
            _aciServer.setConnectionDetails(aciServiceDetails);
        }
    }

    /**
     * Create the AciService with the specified host name and port.
     * 
     * @param szHostName Name of the server to connect to.
     * @param nAciPort   Port number for ACI connection.
     *
     * @exception IllegalArgumentException if the port is negative
     */
    public AciService(String szHostName, int nAciPort)
    {
        // set character encoding to default
        try{setEncoding(DEFAULT_ENCODING);}catch(UnsupportedEncodingException uee){}
        // access docs by reference by default
        setCallDocsByReference(true);

        // A blank host is skipped rather than rejected, so the connection keeps whatever host it
        // already has.
        if (StringUtils.strValid(szHostName))
            _aciServer.setAciHost(szHostName);

        // Zero is accepted. A negative port throws here, whereas setAciPort drops it silently.
        if (nAciPort > -1)
            _aciServer.setAciPort(nAciPort);
        else
            throw new IllegalArgumentException("Port must be greater or equal to zero");
    }

    /**
     * Create the AciService with default connection parameters,
     * a timeout of 10000 milliseconds and 5 retries.
     */
    public AciService()
    {
        // set character encoding to default
        try{setEncoding(DEFAULT_ENCODING);}catch(UnsupportedEncodingException uee){}
        // access docs by reference by default
        setCallDocsByReference(true);
                
        // Only this constructor sets a timeout and retry count. The other two leave
        // AciConnection's own values.
        _aciServer.setTimeout(10000);
        _aciServer.setRetries(5);

    }

    /**
     * The the underlying AciConnection object. This is used by the subclasses
     */
    protected AciConnection getServer()
    {
        // Returns the live connection, not a copy, so changes made through it apply to this
        // service.
        return _aciServer;
    }

    /**
     * Set the IDOL Server host name.
     * <p>
     * Invalid (blank) host names are ignored.
     * 
     * @param szHostName Can be specified as a host name or an IP address
     * 
     * @see #getHost()
     */
    public void setHost(String szHostName)
    {
        // Blank names are ignored without error, and the previous host stays in use.
        if (StringUtils.strValid(szHostName))
            _aciServer.setAciHost(szHostName);
    }

    /**
     * Get the IDOL Server host name.
     * 
     * @return The host name which is currently being used
     *          
     * @see #setHost(String)
     */
    public String getHost()
    {
        return _aciServer.getAciHost();
    }

    /**
     * Set the IDOL Server Port Number.
     * <p>
     * Negative port numbers are ignored.
     * 
     * @see #getAciPort()
     */
    public void setAciPort(int nAciPort)
    {
        // Same range as the two-argument constructor, but a negative port is dropped instead of
        // throwing.
        if (nAciPort > -1)
            _aciServer.setAciPort(nAciPort);
    }

    /**
     * Get the IDOL Server Port Number.
     * 
     * @return The port number currently being used
     *
     * @see #setAciPort(int)
     */
    public int getAciPort()
    {
        return _aciServer.getAciPort();
    }
    
    /**
     * Sets the timeout for connecting to the host. The value is in milliseconds.
     * @param nTimeout The timeout in milliseconds.
     */
    public void setTimeout(int nTimeout) {
        // No range check; the value goes to the connection unchanged.
        _aciServer.setTimeout(nTimeout);
    }

    /**
     * Gets the timeout for connecting to the host. The value is in milliseconds.
     * @return The timeout in milliseconds
     */
    public int getTimeout() {
        return _aciServer.getTimeout();
    }

    /**
     * Sets the maximum number of retries for connecting to the host.
     * @param nRetries The number of retries.
     */
    public void setRetries(int nRetries) {
        _aciServer.setRetries(nRetries);
    }

    /**
     * Gets the maximum number of retries for connecting to the host.
     * @return The maximum number of retries for connecting to the host
     */
    public int getRetries() {
        return _aciServer.getRetries();
    }
    
    /**
     * Set the name to search against when parsing the result list.
     *
     * <p>The parser uses this value as the tag name of the element inside autn:content that marks a
     * document as an IDX document.
     *
     */
    public void setResultIdxContentTagName(String resultIdxContentTagName){
      // The tag name is static, so this changes IDX detection for every AciService and for the
      // static result builders, not just this instance. The comparison is exact and
      // case-sensitive, and a null name makes no document count as IDX.
      RESULT_IDX_CONTENT_TAG_NAME = resultIdxContentTagName;
    }
    
    /**
     * The name the parser will look for in the results.
     *
     */
    public String getResultIdxContentTagName(){
      return RESULT_IDX_CONTENT_TAG_NAME;
    }

    /**
     * Executes the action which is passed in, and retrieves the AciResult, or throws an exception.
     * @param aciaAction The AciAction - Action to perform.
     * @return The AciResult containing the server's response
     * @throws AciException Thrown if there is a problem with the connection.
     */
    public AciResponse executeAction(AciAction aciaAction) throws AciException {
        // Exceptions from the connection propagate unchanged.
        return _aciServer.aciActionExecute(aciaAction);
    }

    /**
     * Sets the character encoding used by the connection.
     * @param encoding The new character encoding
     * @exception UnsupportedEncodingException thrown if the encoding is unsupported 
     */
    public void setEncoding( String encoding ) throws UnsupportedEncodingException {
        _aciServer.setCharacterEncoding(encoding);
    }
    
    /**
     * Gets the character encoding used by the connection.
     * @return The character encoding used
     */
    public String getEncoding() {
        return _aciServer.getCharacterEncoding();
    }
    
    /**
     * Returns the value after performing URL encoding given an unEncoded String
     * @param sToEncode The string which you want to encode
     * @return The encoded string
     */
    public String URLEncode(String sToEncode)
    {
        return _aciServer.URLEncode(sToEncode);
    }

    /**
     * Whenever we wish to access documents programmatically, we can specify whether we use the document reference
     * or the field autn:id. 
     * By default operations will access by doc Ref (if <code>callDocsByReference</code> is true).
     * Caution : not all engines support accessing documents by ref.
     * @param callDocsByReference the callDocsByReference to set
     */
    public void setCallDocsByReference(boolean callDocsByReference) {
        // Read at call time by documentsToActionParameter and documentsToCSV, so a change affects
        // later calls only.
        this.callDocsByReference = callDocsByReference;
    }

    /**
     * Whether documents are accessed by their document reference (true) or by the field autn:id (false). 
     * By default this is set to true, but it can be set to false. Not all engines support accessing documents by ref.
     *
     * @return the callDocsByReference
     */
    public boolean isCallingDocsByReference() {
        return callDocsByReference;
    }
    
    /**
     * builds a ResultList from an AciResponse
     * @param response The AciResponse with the document results.
     * @return The ResultList object built from the AciResponse.
     */
    protected static ResultList buildResultListFromAciResponse(AciResponse response){
        // Never returns null. A null response, or one with no results element, gives an empty
        // ResultList.
        ResultList resultList = new ResultList();
        
        if (response != null) {
            AciResponse acirResultsData = response.findFirstOccurrence("autn:results");
            
            // responsedata is looked up only when no autn:results element is found.
            if (acirResultsData == null) // fall back to responsedata
            {
                acirResultsData = response.findFirstOccurrence("responsedata");
            }

            // if results valid
            if (acirResultsData != null) {
                // Children are taken in order. Each autn:hit (any case) becomes a document, and
                // every other child is stored as metadata under its own name.
                AciResponse acirChildEntry = acirResultsData.child();

                // loop through each document's metadata that may exist.
                while (acirChildEntry != null) {
                    // if we've found meta data then ...
                    if (!acirChildEntry.getName().equalsIgnoreCase ("autn:hit")) {
                        resultList.addMetaDataField (acirChildEntry.getName (), acirChildEntry);
                    }
                    else {
                        // build the document from this AciResponse and add it to our ResultList
                        resultList.addDocument (buildResultDocumentFromAciResponse (acirChildEntry));
                    }

                    acirChildEntry = acirChildEntry.next();
                }
            }
        }

        return resultList;
    }
    
    /**
     * Returns a Document given an AciResponse containing a document from the Index.
     * <p> The document returned could be either a ResultDocument or an XMLResultDocument
     *
     * @param response The AciResponse to gather info from
     * @return The ResultDocument, or XMLResultDocument object
     */
    protected static ResultDocument buildResultDocumentFromAciResponse (AciResponse response) {
        // Null is returned for a null response or for one not named autn:hit (any case).
        ResultDocument document = null;

        // only do stuff if we have a valid autn:hit AciResponse
        if (response != null && response.getName().equalsIgnoreCase("autn:hit")) {
            // check to see if this is an XML document or not
            boolean bIsIDX = isDocumentIDX(response);
            // An IDX hit becomes a plain ResultDocument. Any other hit becomes an
            // XMLResultDocument, which also keeps the raw content node.
            if (bIsIDX) {
                document = new ResultDocument();
            }
            else {
                document = new XMLResultDocument();
            }

            // Get all the tags for the autn:hit element of the document
            AciResponse acirAutnField = response.child();
            while (acirAutnField != null) {
                // Exact, case-sensitive match. Every other child, such as autn:id or autn:section,
                // is stored as an autn field by name and value, and the CSV builders below read
                // those fields.
                if (acirAutnField.getName().equals("autn:content")) {
                    // The xml content will be contained by the <autn:content> tag.
                    AciResponse acirContent = acirAutnField.child();

                    // An empty autn:content adds no content fields and sets no XML content.
                    if (acirContent != null) {
                        // if we are using XMLResultDocuments, then store the xml
                        if (document instanceof XMLResultDocument) {
                            ((XMLResultDocument)document).setXMLContent(acirContent);
                        }
                        // Only the children of the first element inside autn:content become
                        // content fields: autn:content/DOCUMENT/TITLE gives a field named TITLE.
                        // Later siblings of that first element are not read.
                        populateDocumentContentFields(document, acirContent.child());
                    }
                }
                else 
                {
                    // store in appropriate field
                    document.addAutnField(acirAutnField.getName(), acirAutnField.getValue());
                }
                acirAutnField = acirAutnField.next();
            }
        } // end if a valid and autn:hit tag

        return document;
    }
    
    /**
     * Returns a boolean indicating whether this document is indexed by IDX or not
     * @param response The AciResponse being looked at
     * @return True or false depending on whether it is an IDX document or not
     */
    private static boolean isDocumentIDX(AciResponse response)
    {
        boolean bIsIDX = false;

        // get the autn:content First
        AciResponse acirContent = response.findFirstOccurrence("autn:content");

        // Only the first element inside the first autn:content found is checked, against
        // RESULT_IDX_CONTENT_TAG_NAME (DOCUMENT unless changed).
        if(acirContent != null){
          AciResponse acirContentChild = acirContent.child();

          // If we find the document tagVal we know this is an
          // Content Global IDX file
          if ((acirContentChild != null) && (acirContentChild.getName().equals(RESULT_IDX_CONTENT_TAG_NAME))) {
              bIsIDX = true;
          }
        }

        return bIsIDX;
    }
    
    /**
     * Adds the passed in fields as content fields to the passed in document
     * @param document The document in which to store the content fields
     * @param acirFields The AciResponse containing the fields (to traverse across) to add to doc
     */
    private static void populateDocumentContentFields(ResultDocument document, AciResponse acirFields){
      // A null document or a null field chain adds nothing. Fields are added in sibling order, one
      // call per element, so repeated names are each passed on. Only each element's own value is
      // taken, not its children.
      if (document != null) {
        // loop across all the AciResponse's, and add Content Fields for each AciResponse
        AciResponse aciResponse = acirFields;

        while (aciResponse != null) {
            // grab the field name and value, and add to our ResultDocument's content fields
            document.addContentField(aciResponse.getName(), aciResponse.getValue());
            aciResponse = aciResponse.next();
        }
      }
    }

    /**
     * Takes in a List of documents, and builds an ActionParameter for those documents. 
     * The documents will be either by reference, or by ID, depending on the value for
     * {@link #setCallDocsByReference(boolean)}
     * @param documents The list of documents to pass along to IDOL
     * @return A CSV action parameter - the name will be Reference or ID depending on whether docs are called by reference. 
     */
    protected ActionParameter documentsToActionParameter(List documents){
        // The flag is read once per call, so the name and the value always match: Reference with
        // references, ID with autn:id values.
        ActionParameter docParam = new ActionParameter();

        // if calling by reference
        if(isCallingDocsByReference()){
          docParam.setName("Reference");
          docParam.setValue(documentRefsCSV(documents));
        }
        // else call by autn:id Field
        else{
          docParam.setName("ID");
          docParam.setValue(documentIDsCSV(documents));
        }
        
        return docParam;
    }
    
    /**
     * Same value documentsToActionParameter builds, without the parameter name.
     */
    protected String documentsToCSV(List documents) {
        String csv = null;

        if(isCallingDocsByReference()){
          csv = documentRefsCSV(documents);
        }
        else{
          csv = documentIDsCSV(documents);
        }
        return csv;
    }
    
    /**
     * @param documents A list of documents we want to concatenate the references of.
     * @return A CSV list of document references for input into IDOL
     */
    private static String documentRefsCSV(List documents){
        // Each reference is URL-encoded with that document's own reference encoding, and a
        // non-blank autn:section is appended unencoded after '$'. Entries are joined by '+' with
        // no trailing separator: doc1 with section 3 followed by doc2 gives "doc1$3+doc2". An
        // empty list gives "".
        StringBuffer docCSV = new StringBuffer();
        Iterator docsIt = documents.iterator();
        
        while(docsIt.hasNext()){
            // Every element must be a Document; anything else throws ClassCastException.
            Document document = (Document)docsIt.next();
            
            String docRef = document.getDocReference();
            docCSV.append(
                    HTTPUtils.URLEncode(docRef, document.getReferenceEncoding()));
            
            // Check to see if this is a reference for a ResultDocument, and if so me must append the sections too
            if(document instanceof ResultDocument){
              ResultDocument resultDocument = (ResultDocument)document;
          
              // If a section is specified, add it
              String sSection = resultDocument.getAutnFieldValue("autn:section");

              if(StringUtils.strValid(sSection)) {
                  docCSV.append('$').append(sSection);
              }
            }

            // If there are more 
            if (docsIt.hasNext()) {
                docCSV.append("+");
            }
        }
        
        return docCSV.toString();
    }
    
    /**
     * @param documents A list of ResultDocuments we want to concatenate the IDs of.
     * @return A CSV list of document IDs for input into IDOL
     */
    private static String documentIDsCSV(List documents){
        // Elements that are not ResultDocuments are skipped. A missing autn:id adds an empty
        // entry, so ids 5, none, 7 give "5++7".
        StringBuffer docCSV = new StringBuffer();
        Iterator docsIt = documents.iterator();
        boolean bSeparate = false;
        
        while(docsIt.hasNext()){
            Object doc = docsIt.next();

            if (doc instanceof ResultDocument) {
                // every id after the first is preceded by a separator
                if (bSeparate) {
                    docCSV.append("+");
                }
                bSeparate = true;
                // append all the document id's in a CSV
                docCSV.append(((ResultDocument) doc).getAutnFieldValue("autn:id",""));
            }            
        }
        
        return docCSV.toString();
    }
    
    /**
     * @param encryptionDetails the encryptionDetails to set
     */
    public void setEncryptionDetails(EncryptionDetails encryptionDetails) {
        // Passed straight to the connection; this class keeps no copy.
        _aciServer.setEncryptionDetails(encryptionDetails);
    }

    /**
     * @return the encryptionDetails
     */
    public EncryptionDetails getEncryptionDetails() {
        return _aciServer.getEncryptionDetails();
    }
}
