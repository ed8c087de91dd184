/*
 * Models a tree of nodes that each hold a linked list of named string parameters, and the
 * constructor picks one of three roles: connection settings, a command to send, or parsed reply
 * data. A caller gives a connection object its host and port, fills a command object with
 * parameters, and passes the command to aciObjectExecute on the connection. That method checks
 * AciCache, builds a query string or a multipart body, appends an encrypted security block, and
 * sends the request over HTTP with retries. It then decrypts the reply if needed and parses its
 * XML into data objects. Data nodes link as first child and next sibling, and the find, print and
 * duplicate methods walk that shape. Most methods report failure through m_sLastError, which
 * callers read with getLastError after each call.
 */
package com.torbetia.client;

import com.torbetia.config.ConfigFile;
import com.torbetia.config.ConfigSection;
import com.torbetia.encryption.BTEADecrypt;
import com.torbetia.encryption.BTEAEncrypt;
import com.torbetia.encryption.BTEAEncryptionDetails;
import com.torbetia.encryption.EncryptionDetails;
import com.torbetia.encryption.EncryptionException;
import com.torbetia.utilities.AutnHttpURLConnection;
import com.torbetia.utilities.AutnHttpURLConnectionBinary;
import com.torbetia.utilities.ByteArrayBuffer;
import com.torbetia.utilities.HTTPUtils;
import com.torbetia.utilities.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class aciObject implements Serializable
{
    // static final versionUID for Serializable interface
    private static final long serialVersionUID = 1969150075701783702L;

    // return codes
    public static final int ACICONTENT_SUCCESS = 0;
    /**
     * Negative codes mean failure and ACICONTENT_SUCCESS is zero, so callers of the add and
     * paramSet methods can test for a result below zero.
     */
    public static final int ACICONTENT_ERRORBADPARAMETER = -1;
    public static final int ACICONTENT_ERRORNOTFOUND = -3;
    public static final int ACICONTENT_ERRORNOTMULTIPART = -4;

    // type of aci object (1 = connection, 2 = command, 3 = data)
    public static final int ACI_CONNECTION = 1;
    public static final int ACI_COMMAND = 2;
    public static final int ACI_DATA = 3;

    // parameters for aci object type connection (1)
    public static final String ACI_HOSTNAME = "ACIO HOST";
    public static final String ACI_PORTNUMBER = "ACIO PORT";
    /**
     * Number of extra attempts after the first one; makeConnectionWithRetries tries at most this
     * value plus one times.
     */
    public static final String ACI_CONN_RETRIES = "ACIO RETRIES";

    // timeout in milliseconds
    public static final String ACI_CONN_TIMEOUT = "ACIO TIMEOUT";
    /**
     * The receive encoding decodes the reply bytes and is also set on the BTEA details before
     * encrypting or decrypting. The send encoding drives URL encoding, the multipart buffer,
     * security string encryption and the connection's outgoing text.
     */
    public static final String ACI_CONN_RECVENCODING = "ACIO ENCODING"; // String
    public static final String ACI_CONN_SENDENCODING = "ACIO SENDENCODING"; // String

    // parameters for aci object type command (2)
    public static final String ACI_COM_COMMAND = "ACIO COMMAND"; // String
    /**
     * When present, its raw value replaces the whole query string in assembleParameters, and
     * aciObjectExecute strips the action= prefix from the command.
     */
    public static final String ACI_COM_INDEX_DATA = "ACIO IDXDATA"; // String
    public static final String ACI_COM_METHOD = "ACIO METHOD"; // boolean
    /**
     * Same key string as ACI_COM_METHOD, so both names read and write the one parameter that
     * selects POST over GET.
     */
    public static final String ACI_COM_USE_POST = "ACIO METHOD"; // boolean
    /**
     * Must be true on a command before paramSetFile accepts files; aciObjectExecute then sends a
     * multipart body instead of a query string.
     */
    public static final String ACI_COM_USE_MULTIPART = "ACIO MULTIPART"; // boolean

    // parameters for aci object type data (3)
    public static final String ACI_SECURITY_USERNAME = "u"; // String
    public static final String ACI_SECURITY_PASSWORD = "p"; // String
    public static final String ACI_SECURITY_DOMAIN = "d"; // String
    public static final String ACI_SECURITY_GROUP = "g"; // String
    public static final String ACI_SECURITY_EXTENDED = "x"; // String
    /**
     * Passed as the repository to setUserSecurityInfo, this stores the value under the dbs section
     * with key NAMES instead of registering a repository.
     */
    public static final String ACI_SECURITY_DATABASES = "ACIO SEC DATABASES";
    public static final String ACI_SECURITY_DATABASE_NAMES = "NAMES";
    /**
     * Data nodes keep their element name and text under these keys, which the find, tag-value and
     * toXMLString methods read.
     */
    public static final String ACI_DATA_NODE_NAME = "ACIO NODE NAME"; // String
    public static final String ACI_DATA_NODE_VALUE = "ACIO NODE VALUE"; // String
    /**
     * Holds the whole decrypted reply text on the root object that aciObjectExecute returns;
     * isAlive searches this text when the tree lookup fails.
     */
    public static final String ACI_DATA_DATA = "ACIO DATA DATA"; // String
    /**
     * parseResultString only parses replies that begin with AUTN_XML_HEADER; anything else gets a
     * fallback node.
     */
    public static final String AUTN_XML_HEADER = "<?xml";
    public static final String AUTN_XML_TAIL = "?>";

    /**
     * Added by paramSetString to command values that lack it; the check there ignores case.
     */
    private static final String ACTION_PREFIX = "action=";
    /**
     * Base of every multipart boundary; getBoundary appends the current time to it.
     */
    private static final String ALL_THE_MINUSES = "---------------------------------------";
    /**
     * Line ending for multipart headers and part separators.
     */
    private static final String CRLF = "\r\n";

    /**
     * A file value may take the form realpath;forcefilename=sentname. The part before the
     * delimiter is the file on disk, and the part after it is the filename sent in the multipart
     * header.
     */
    public static final String FORCEFILENAMEDELIMITER = ";forcefilename=";

    // errors for various functions
    protected static final String ACI_ERR_SUCCESS = "No error.";
    protected static final String ACI_ERR_BADPARAM = "Bad parameter.";
    protected static final String ACI_ERR_BADTYPE = "Incorrect aciObject type.";
    protected static final String ACI_ERR_NOTFOUND = "Value could not be found.";
    protected static final String ACI_ERR_PARSINGERROR = "Unknown error whilst parsing xml reply";
    protected static final String ACI_ERR_NOREPLY = "No Reply.";
    protected static final String ACI_ERR_BADCOMMAND = "Bad command";
    protected static final String ACI_ERR_BADHOST = "Bad host details";
    protected static final String ACI_ERR_TIMEDOUT = "Connection timeout";
    protected static final String ACI_ERR_SECURITY = "Security Error";
    protected static final String ACI_ERR_UNSUPPORTEDENCODING = "Unsupported encoding";
    protected static final String ACI_ERR_ENCRYPTION = "Could not encrypt request or decrypt response";

    // debug flag
    public static boolean m_bDebug = false;

    // current version number
    private static String m_version = "1.6.0";

    // current build number
    private static String m_build = "$Id: //depot/products/aci/api/public/java/ClientAPIs/src/main/java/com/torbetia/client/aciObject.java#7 $";

    // 1 = connection, 2 = command, 3 = data
    protected int m_type;

    // list of parameters
    protected aciObjectVariable m_firstVars;

    // list of attributes
    protected aciObjectVariable m_attributes;

    // list of children
    protected aciObject m_firstChild;

    // next aciObject in list
    protected aciObject m_pNext;

    // last error string
    protected String m_sLastError;

    // should we allow slack HTTP?
    protected boolean m_bSlackHTTP;

    // multipart file positions, filenames and total file length
    protected Vector m_vMultipartFilePositions;
    /**
     * Filled by aciObjectAssembleMultipart. File names line up by index with the byte offsets in
     * m_vMultipartFilePositions, one entry per attached file, and the file lengths add up into
     * m_nTotalMultipartFileLength.
     */
    protected Vector m_vMultipartFileNames;
    protected int m_nTotalMultipartFileLength;

    // security bits
    protected long[] m_alSecurityKeys;
    /**
     * Created lazily by setUserSecurityInfo; while it is null, buildSecurityString adds nothing to
     * requests.
     */
    protected ConfigFile m_securityConfig = null;
    /**
     * False until setSecurityKeys succeeds; until then buildSecurityString falls back to
     * m_default_alSecurityKeys.
     */
    protected boolean m_bSecurityKeysSet = false;
    /**
     * Written into the Security section's client entry, together with getVersion, each time a
     * security string is built.
     */
    protected String m_sClientIdentifier = "Autonomy Java ACI Client";
    // default security keys (placeholder values)
    protected long[] m_default_alSecurityKeys = {0x0, 0x0, 0x0, 0x0};

    // object used for details of the encryption used
    EncryptionDetails m_encryptionDetails = new BTEAEncryptionDetails();

    // constructor
    protected aciObject(int nType)
    {
        // Every list starts empty and the last error starts as success; only connection objects
        // receive default parameters.
        m_securityConfig = null;
        m_alSecurityKeys = null;
        m_type = nType;
        m_firstVars = null;
        m_firstChild = null;
        m_pNext = null;
        m_sLastError = ACI_ERR_SUCCESS;
        m_bSlackHTTP = false;
        m_vMultipartFilePositions = new Vector();
        m_vMultipartFileNames = new Vector();
        m_nTotalMultipartFileLength = 0;

        // Connection defaults are five retries, a 500 ms timeout, and iso-8859-1 in both
        // directions. They are added through paramSetInt and paramSetString, so they sit in the
        // parameter list exactly like values a caller sets.
        if (nType == ACI_CONNECTION)
        {
            paramSetInt(ACI_CONN_RETRIES, 5);
            paramSetInt(ACI_CONN_TIMEOUT, 500);
            paramSetString(ACI_CONN_SENDENCODING, "iso-8859-1");
            paramSetString(ACI_CONN_RECVENCODING, "iso-8859-1");
        }
    }

    // constructor
    public aciObject(Integer ioType)
    {
        // Unboxes the type; a null Integer throws NullPointerException here.
        this(ioType.intValue());
    }

    /* checks for a SUCCESS value in the first response node
    */
    public boolean checkForSuccess()
    {
        // Only data objects can be checked; other types return false with ACI_ERR_BADTYPE.
        boolean bRet = false;
        if (m_type == ACI_DATA)
        {
            m_sLastError = ACI_ERR_SUCCESS;
            // Searches this node, its descendants and its following siblings for the first node
            // named response. When none exists, findFirstOccurrence leaves ACI_ERR_NOTFOUND as the
            // error and false is returned.
            aciObject acioRes = findFirstOccurrence("response");
            if (acioRes != null)
            {
                String sResponse = acioRes.paramGetString(ACI_DATA_NODE_VALUE);
                if (sResponse != null)
                {
                    if (sResponse.equalsIgnoreCase("SUCCESS"))
                    {
                        bRet = true;
                    }
                    else
                    {
                        // Any other response text becomes the last error, so getLastError shows
                        // what the server reported in place of a generic message.
                        m_sLastError = sResponse;
                    }
                }
            }
        }
        else
        {
            m_sLastError = ACI_ERR_BADTYPE;
        }
        return bRet;
    }

    // get first entry - DATA non-attribute objects only
    public aciObject aciObjectFirstEntry()
    {
        // In the first-child, next-sibling layout, the children are this entry followed by its
        // aciObjectNextEntry chain.
        return (m_firstChild);
    }

    // get next entry - DATA non-attribute objects only
    public aciObject aciObjectNextEntry()
    {
        return (m_pNext);
    }

    protected int addObject(aciObject oACIObject)
    {
        // Appends oACIObject after the last existing child, so children keep insertion order. The
        // walk is linear in the number of children.
        int nReturn = ACICONTENT_ERRORBADPARAMETER;
        if (m_firstChild == null)
        {
            m_firstChild = oACIObject;
            nReturn = ACICONTENT_SUCCESS;
        }
        else
        {
            aciObject oACIObjectPointer = m_firstChild;
            while (oACIObjectPointer.m_pNext != null)
            {
                oACIObjectPointer = oACIObjectPointer.m_pNext;
            }
            nReturn = oACIObjectPointer.addNextObject(oACIObject);
        }
        return (nReturn);
    }

    protected int addNextObject(aciObject oACIObject)
    {
        int nReturn = ACICONTENT_ERRORBADPARAMETER;
        // Recurses down the sibling chain to its end and attaches the object there; once the walk
        // starts, the result is always success.
        if (m_pNext == null)
        {
            m_pNext = oACIObject;
            nReturn = ACICONTENT_SUCCESS;
        }
        else
        {
            m_pNext.addNextObject(oACIObject);
            nReturn = ACICONTENT_SUCCESS;
        }
        return (nReturn);
    }

    protected int setSibling(aciObject acioSibling)
    {
        // Replaces any existing sibling chain rather than appending to it; a null argument is
        // rejected with ACICONTENT_ERRORBADPARAMETER and nothing changes.
        int nReturn = ACICONTENT_ERRORBADPARAMETER;
        if (acioSibling != null)
        {
            m_pNext = acioSibling;
            nReturn = ACICONTENT_SUCCESS;
        }
        return (nReturn);
    }

    protected int setChild(aciObject acioChild)
    {
        // Replaces any existing children rather than appending; a null argument leaves the object
        // unchanged.
        int nReturn = ACICONTENT_ERRORBADPARAMETER;
        if (acioChild != null)
        {
            m_firstChild = acioChild;
            nReturn = ACICONTENT_SUCCESS;
        }
        return (nReturn);
    }

    public aciObject duplicate(boolean bWithSiblings)
    {
        // The clone is built as a plain aciObject of the same type, so a subclass instance yields
        // a base-class copy. For a connection type, the constructor's defaults are added before
        // the copied parameters.
        aciObject acioClone = new aciObject(new Integer(m_type));
        // Only the parameter list is copied, each entry through paramSetString with URL encoding
        // on. Attributes and security settings stay at the clone's defaults.
        aciObjectVariable aiovParam = m_firstVars;
        while (aiovParam != null)
        {
            acioClone.paramSetString(aiovParam.getName(), aiovParam.getValue());
            aiovParam = aiovParam.getNextVariable();
        }
        if (aciObjectFirstEntry() != null)
        {
            // Children are always copied together with their siblings, so the whole subtree comes
            // across. bWithSiblings only decides whether this node's own following siblings are
            // copied.
            acioClone.setChild(aciObjectFirstEntry().duplicate(true));
        }
        if (bWithSiblings && aciObjectNextEntry() != null)
        {
            acioClone.setSibling(aciObjectNextEntry().duplicate(true));
        }
        return (acioClone);
    }

    protected int addVariable(aciObjectVariable oACIObjectVariable)
    {
        // A null variable is rejected; otherwise the first variable becomes the head of the list,
        // and later ones are handed to the head's addVariable.
        int nReturn = ACICONTENT_ERRORBADPARAMETER;
        if (oACIObjectVariable != null)
        {
            if (m_firstVars == null)
            {
                m_firstVars = oACIObjectVariable;
                nReturn = ACICONTENT_SUCCESS;
            }
            else
            {
                m_firstVars.addVariable(oACIObjectVariable);
                nReturn = ACICONTENT_SUCCESS;
            }
        }
        return (nReturn);
    }

    protected int addAttribute(aciObjectVariable oACIObjectVariable)
    {
        // Attributes live in their own list, so getAttribute and printAttributesToXMLString see
        // them apart from parameters, and the paramGet methods never search them.
        int nReturn = ACICONTENT_ERRORBADPARAMETER;
        if (oACIObjectVariable != null)
        {
            if (m_attributes == null)
            {
                m_attributes = oACIObjectVariable;
                nReturn = ACICONTENT_SUCCESS;
            }
            else
            {
                m_attributes.addVariable(oACIObjectVariable);
                nReturn = ACICONTENT_SUCCESS;
            }
        }
        return (nReturn);
    }

    /**
     * Counts the siblings that follow this object, not including itself. For a chain A, B, C
     * called on A, the loop steps to B and C and returns 2; called on C it returns 0.
     */
    public int getNumber()
    {
        // The -1 is overwritten at once, so the result is never negative.
        int nNumber = -1;
        nNumber = 0;
        aciObject oObject = this;
        while (oObject != null)
        {
            oObject = oObject.m_pNext;
            if (oObject != null)
            {
                nNumber++;
            }
        }
        return (nNumber);
    }

    public String getAttribute(String sAttribName)
    {
        String sAttribValue = null;
        // The last error narrows step by step: bad type for non-data objects, bad parameter for a
        // null name, then not found or success depending on the lookup.
        m_sLastError = ACI_ERR_BADTYPE;
        if (m_type == ACI_DATA)
        {
            m_sLastError = ACI_ERR_BADPARAM;
            if (sAttribName != null)
            {
                if (m_attributes != null)
                {
                    sAttribValue = m_attributes.findVariable(sAttribName);
                }
                if (sAttribValue == null)
                {
                    m_sLastError = ACI_ERR_NOTFOUND;
                }
                else
                {
                    m_sLastError = ACI_ERR_SUCCESS;
                }
            }
        }
        return (sAttribValue);
    }

    public Enumeration getAttributeNames()
    {
        Vector vAttributeNames = new Vector();
        if (m_type == ACI_DATA)
        {
            // run through variables looking for attributes
            aciObjectVariable aciovParam = m_attributes;
            while (aciovParam != null)
            {
                String sVarName = aciovParam.getName();
                // Names equal to the node name or node value keys are skipped, so only other
                // attribute names reach the caller.
                if (sVarName != null && !sVarName.equals(ACI_DATA_NODE_NAME) && !sVarName.equals(ACI_DATA_NODE_VALUE))
                {
                    vAttributeNames.addElement(sVarName);
                }
                aciovParam = aciovParam.getNextVariable();
            }
            if (vAttributeNames.isEmpty())
            {
                m_sLastError = ACI_ERR_NOTFOUND;
            }
            else
            {
                m_sLastError = ACI_ERR_SUCCESS;
            }
        }
        else
        {
            m_sLastError = ACI_ERR_BADTYPE;
        }
        // Non-data objects and data objects without attributes both return an empty enumeration;
        // getLastError tells the two cases apart.
        return (vAttributeNames.elements());
    }

    public int paramSetString(String szName, String szValue)
    {
        // Values are marked for URL encoding by default when assembleParameters builds the query
        // string.
        return paramSetString(szName, szValue, true);
    }

    public int paramSetString(String szName, String szValue, boolean urlEncodeValue)
    {
        int nReturn = ACICONTENT_ERRORBADPARAMETER;
        m_sLastError = ACI_ERR_BADPARAM;
        // If StringUtils.strValid rejects the name, the list is left unchanged and
        // ACICONTENT_ERRORBADPARAMETER is returned. A null value is stored as the empty string.
        if (StringUtils.strValid(szName))
        {
            if (szValue == null)
            {
                szValue = "";
            }
            // prefix commands with action= unless already present
            if (szName.equals(ACI_COM_COMMAND) && !szValue.toLowerCase(Locale.getDefault()).startsWith(ACTION_PREFIX) && !szValue.toLowerCase(Locale.getDefault()).startsWith("/" + ACTION_PREFIX))
            {
                // Example: GetVersion becomes action=GetVersion. ACTION=GETVERSION and /action=x
                // are left as they are, because the test compares the lowercased value.
                szValue = ACTION_PREFIX + szValue;
            }
            // The variable records urlEncodeValue, so assembleParameters can pass values that are
            // already encoded through untouched.
            aciObjectVariable aNewVariable = new aciObjectVariable(urlEncodeValue, szName, szValue);
            nReturn = addVariable(aNewVariable);
            m_sLastError = ACI_ERR_SUCCESS;
        }
        return (nReturn);
    }

    /**
     * Set the given parameter to the given array of Strings.
     * @param szName name of parameter
     * @param aszValues values for parameter
     * @return ACICONTENT_SUCCESS if successful
     */
    public int paramSetStringArray(String szName, String[] aszValues)
    {
        int nReturn = ACICONTENT_ERRORBADPARAMETER;
        m_sLastError = ACI_ERR_BADPARAM;
        if (StringUtils.strValid(szName))
        {
            // A null array is stored as a single empty string, so the parameter still appears in
            // the query as name= with nothing after it.
            if (aszValues == null)
            {
                aszValues = new String[]{
                    ""
                };
            }
            // aciObjectVariableArray keeps the values separate; assembleParameters later joins
            // them with plus signs.
            aciObjectVariable aNewVariable = new aciObjectVariableArray(szName, aszValues);
            nReturn = addVariable(aNewVariable);
            m_sLastError = ACI_ERR_SUCCESS;
        }
        return (nReturn);
    }

    public int paramSetDouble(String szName, double dValue)
    {
        int nReturn = ACICONTENT_ERRORBADPARAMETER;
        m_sLastError = ACI_ERR_BADPARAM;
        if (StringUtils.strValid(szName))
        {
            // The double is stored as its Java string form, for example 0.5 or 1.0E10, and
            // paramGetDouble parses it back.
            aciObjectVariable aNewVariable = new aciObjectVariable(szName, new String("" + dValue));
            nReturn = addVariable(aNewVariable);
            m_sLastError = ACI_ERR_SUCCESS;
        }
        return (nReturn);
    }

    public int paramSetInt(String szName, int nValue)
    {
        int nReturn = ACICONTENT_ERRORBADPARAMETER;
        m_sLastError = ACI_ERR_BADPARAM;
        if (StringUtils.strValid(szName))
        {
            // The int is stored as decimal text such as 500, which paramGetInt parses back.
            aciObjectVariable aNewVariable = new aciObjectVariable(szName, new String("" + nValue));
            nReturn = addVariable(aNewVariable);
            m_sLastError = ACI_ERR_SUCCESS;
        }
        return (nReturn);
    }

    public int paramSetLong(String szName, long lnValue)
    {
        int nReturn = ACICONTENT_ERRORBADPARAMETER;
        m_sLastError = ACI_ERR_BADPARAM;
        if (StringUtils.strValid(szName))
        {
            aciObjectVariable aNewVariable = new aciObjectVariable(szName, new String("" + lnValue));
            nReturn = addVariable(aNewVariable);
            m_sLastError = ACI_ERR_SUCCESS;
        }
        return (nReturn);
    }

    public int paramSetBool(String szName, boolean bValue)
    {
        int nReturn = ACICONTENT_ERRORBADPARAMETER;
        m_sLastError = ACI_ERR_BADPARAM;
        if (StringUtils.strValid(szName))
        {
            // Stored as the text true or false, both of which paramGetBool recognises.
            aciObjectVariable aNewVariable = new aciObjectVariable(szName, new String("" + bValue));
            nReturn = addVariable(aNewVariable);
            m_sLastError = ACI_ERR_SUCCESS;
        }
        return (nReturn);
    }

    public int paramSetFile(String sName, String sFilename)
    {
        // Returns ACICONTENT_ERRORBADPARAMETER for an invalid name or filename,
        // ACICONTENT_ERRORNOTMULTIPART if multipart is off, ACICONTENT_ERRORNOTFOUND for a missing
        // file, and otherwise the result of addVariable.
        int nRet = ACICONTENT_ERRORBADPARAMETER;
        if (StringUtils.strValid(sName) && StringUtils.strValid(sFilename))
        {
            // Multipart must already be enabled on this object, so ACI_COM_USE_MULTIPART has to be
            // set before any file is added.
            if (paramGetBool(ACI_COM_USE_MULTIPART))
            {
                String sFile = sFilename;
                // For /tmp/a.txt;forcefilename=b.txt, only /tmp/a.txt is checked on disk.
                int nForceFilenameIndex = sFile.indexOf(FORCEFILENAMEDELIMITER);
                if (nForceFilenameIndex != -1)
                {
                    sFile = sFile.substring(0, nForceFilenameIndex);
                }
                File file = new File(sFile);
                // Only existence is checked here; the file's length is read later in
                // aciObjectAssembleMultipart, so a file that changes in between is sent at its
                // later size.
                if (file.exists())
                {
                    // The full value, including any forcefilename suffix, is stored. Bit 2 of
                    // m_lnFlags marks the variable as a file for aciObjectAssembleMultipart.
                    aciObjectVariable aNewVariable = new aciObjectVariable(sName, sFilename);
                    // flag the variable as a file
                    aNewVariable.m_lnFlags |= 2L;
                    nRet = addVariable(aNewVariable);
                }
                else
                {
                    nRet = ACICONTENT_ERRORNOTFOUND;
                }
            }
            else
            {
                nRet = ACICONTENT_ERRORNOTMULTIPART;
            }
        }
        return (nRet);
    }

    public String paramGetString(String szName)
    {
        String sReturn = null;
        m_sLastError = ACI_ERR_BADPARAM;
        if (StringUtils.strValid(szName))
        {
            // Stays ACI_ERR_NOTFOUND when the list is empty or the name is absent, and null is
            // returned in both cases.
            m_sLastError = ACI_ERR_NOTFOUND;
            aciObjectVariable aciovParameters = m_firstVars;
            if (aciovParameters != null)
            {
                sReturn = aciovParameters.findVariable(szName);
                if (sReturn != null)
                {
                    m_sLastError = ACI_ERR_SUCCESS;
                }
            }
        }
        return (sReturn);
    }

    public int paramGetInt(String szName)
    {
        // -1 doubles as the failure value, so a stored -1 can only be told apart from a failure
        // through getLastError.
        int nReturn = ACICONTENT_ERRORBADPARAMETER;
        m_sLastError = ACI_ERR_BADPARAM;
        if (StringUtils.strValid(szName))
        {
            m_sLastError = ACI_ERR_NOTFOUND;
            aciObjectVariable aciovParameters = m_firstVars;
            if (aciovParameters != null)
            {
                try
                {
                    // A missing name gives null from findVariable, which parseInt rejects with
                    // NumberFormatException. The exception's message becomes the last error and -1
                    // is returned.
                    nReturn = Integer.parseInt(aciovParameters.findVariable(szName));
                    m_sLastError = ACI_ERR_SUCCESS;
                }
                catch (Exception e)
                {
                    m_sLastError = e.getMessage();
                }
            }
        }
        return (nReturn);
    }

    public long paramGetLong(String szName)
    {
        m_sLastError = ACI_ERR_BADPARAM;
        long lnReturn = ACICONTENT_ERRORBADPARAMETER;
        if (StringUtils.strValid(szName))
        {
            m_sLastError = ACI_ERR_NOTFOUND;
            aciObjectVariable aciovParameters = m_firstVars;
            if (aciovParameters != null)
            {
                try
                {
                    // Same scheme as paramGetInt: unparsable or missing values leave -1 and put
                    // the exception message in the last error.
                    lnReturn = Long.parseLong(aciovParameters.findVariable(szName));
                    m_sLastError = ACI_ERR_SUCCESS;
                }
                catch (Exception e)
                {
                    m_sLastError = e.getMessage();
                }
            }
        }
        return (lnReturn);
    }

    public double paramGetDouble(String szName)
    {
        m_sLastError = ACI_ERR_BADPARAM;
        double dReturn = ACICONTENT_ERRORBADPARAMETER;
        if (StringUtils.strValid(szName))
        {
            m_sLastError = ACI_ERR_NOTFOUND;
            aciObjectVariable aciovParameters = m_firstVars;
            if (aciovParameters != null)
            {
                try
                {
                    // Parses text such as 2.5 or 1.0E10; unparsable or missing values leave -1.0.
                    dReturn = (new Double(aciovParameters.findVariable(szName))).doubleValue();
                    m_sLastError = ACI_ERR_SUCCESS;
                }
                catch (Exception e)
                {
                    m_sLastError = e.getMessage();
                }
            }
        }
        return (dReturn);
    }

    public boolean paramGetBool(String szName)
    {
        boolean bReturn = false;
        m_sLastError = ACI_ERR_BADPARAM;
        if (StringUtils.strValid(szName))
        {
            m_sLastError = ACI_ERR_NOTFOUND;
            aciObjectVariable aciovParameters = m_firstVars;
            if (aciovParameters != null)
            {
                String szValue = aciovParameters.findVariable(szName);
                if (szValue != null)
                {
                    m_sLastError = ACI_ERR_SUCCESS;
                    // Accepted true spellings, ignoring case, are on, yes, 1, one and true. Any
                    // other value, or a missing one, gives false, and getLastError tells those two
                    // cases apart.
                    if (szValue.equalsIgnoreCase("on") || szValue.equalsIgnoreCase("yes") || szValue.equalsIgnoreCase("1") || szValue.equalsIgnoreCase("one") || szValue.equalsIgnoreCase("true"))
                    {
                        bReturn = true;
                    }
                }
            }
        }
        return (bReturn);
    }

    public String getTagValue(String sTagName, String sDefault)
    {
        String sTagValue = null;
        // Searches this node and its descendants, but not its siblings. The node's text is
        // returned, or sDefault when the node or its text is missing.
        aciObject acioTag = findFirstOccurrenceFromRoot(sTagName);
        if (acioTag != null)
        {
            sTagValue = acioTag.paramGetString(ACI_DATA_NODE_VALUE);
        }
        if (sTagValue == null)
        {
            sTagValue = sDefault;
        }
        return (sTagValue);
    }

    public String getTagValue(String sTagName)
    {
        return getTagValue(sTagName, null);
    }

    public int setSecurityKeys(int key1, int key2, int key3, int key4)
    {
        int nReturn = ACICONTENT_ERRORBADPARAMETER;
        // The error stays ACI_ERR_SECURITY and nothing is stored unless this is a connection
        // object.
        m_sLastError = ACI_ERR_SECURITY;
        // security keys are only relevant on aciObjects of type ACI_CONNECTION
        if (m_type == ACI_CONNECTION)
        {
            // Each int is widened to long with its sign, so a key of -1 is stored as -1L and not
            // as 0xFFFFFFFFL.
            m_alSecurityKeys = new long[4];
            m_alSecurityKeys[0] = key1;
            m_alSecurityKeys[1] = key2;
            m_alSecurityKeys[2] = key3;
            m_alSecurityKeys[3] = key4;
            nReturn = ACICONTENT_SUCCESS;
            m_sLastError = ACI_ERR_SUCCESS;
            // Marks the keys as supplied by the caller so buildSecurityString uses them;
            // aciObjectExecute copies both this flag and the array onto each command.
            m_bSecurityKeysSet = true;
        }
        return nReturn;
    }

    public int setEncryptionInfo(EncryptionDetails encryptionDetails)
    {
        int nReturn = ACICONTENT_ERRORBADPARAMETER;
        m_sLastError = ACI_ERR_SECURITY;
        // encryption details are only relevant on aciObjects of type ACI_CONNECTION
        if ((m_type == ACI_CONNECTION) && (encryptionDetails != null))
        {
            // Replaces the BTEA details created with the object. HTTPConnection and decryptString
            // only act when the details report isEncrypting and are a BTEAEncryptionDetails
            // instance.
            m_encryptionDetails = encryptionDetails;
            nReturn = ACICONTENT_SUCCESS;
            m_sLastError = ACI_ERR_SUCCESS;
        }
        return nReturn;
    }

    public int setUserSecurityInfo(String sRepository, String sName, String sValue)
    {
        int nReturn = ACICONTENT_ERRORBADPARAMETER;
        m_sLastError = ACI_ERR_SECURITY;
        // user security info is only relevant on aciObjects of type ACI_COMMAND
        if (m_type == ACI_COMMAND)
        {
            boolean bFoundRepository = false;
            int nRepositories = 0;
            // The security config is created on first use, and its presence is what makes
            // buildSecurityString emit a securityInfo parameter.
            if (m_securityConfig == null)
            {
                m_securityConfig = new ConfigFile();
            }
            // sRepository must not be null, because it is compared before anything else is
            // checked.
            if (sRepository.equalsIgnoreCase(ACI_SECURITY_DATABASES))
            {
                m_securityConfig.setString("dbs", ACI_SECURITY_DATABASE_NAMES, sValue);
            }
            else
            {
                // Each repository gets its own config section holding its name and value pairs;
                // later calls for the same repository add more keys to that section.
                m_securityConfig.setString(sRepository, sName, sValue);
                // The Security section indexes repositories: number holds the count and keys 0 to
                // number-1 hold the names. A first call for repository A writes Security 0=A and
                // number=1. A later call for B scans index 0, finds no match, and writes 1=B and
                // number=2.
                ConfigSection oSecuritySection = m_securityConfig.readSection("Security");
                if (oSecuritySection != null)
                {
                    String sNumRepositories = m_securityConfig.readString("Security", "number");
                    try
                    {
                        nRepositories = Integer.parseInt(sNumRepositories);
                        for (int i = 0; i < nRepositories; i++)
                        {
                            String sTemp = m_securityConfig.readString("Security", "" + i, null);
                            if (sTemp != null)
                            {
                                if (sTemp.equalsIgnoreCase(sRepository))
                                {
                                    bFoundRepository = true;
                                    // Setting the counter to the count ends the loop early once
                                    // the repository is found.
                                    i = nRepositories; // break out of the loop
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // An unreadable or non-numeric count resets the index, so the repository
                        // is written at 0 and number becomes 1.
                        nRepositories = 0;
                        bFoundRepository = false;
                    }
                }
                if (!bFoundRepository)
                {
                    // add the repository to the Security section
                    String sSectionNumber = new String("" + nRepositories);
                    m_securityConfig.setString("Security", sSectionNumber, sRepository);

                    nRepositories++;
                    m_securityConfig.setString("Security", "number", nRepositories + "");

                }
            }
            nReturn = ACICONTENT_SUCCESS;
            m_sLastError = ACI_ERR_SUCCESS;
        }
        return nReturn;
    }

    /**
     * Set the length of time (in milliseconds) which connections will wait before timing out.
     * @param nTimeout length of time in milliseconds
     */
    public void setTimeout(int nTimeout)
    {
        // Ignored on non-connection objects; the value is added through paramSetInt next to any
        // earlier timeout entry.
        if (m_type == ACI_CONNECTION)
        {
            paramSetInt(ACI_CONN_TIMEOUT, nTimeout);
        }
    }

    /**
     * Gets the length of time in milliseconds before connections will time out. By default this is set to 500ms.
     * @return the length of time in milliseconds before connections will time out.
     */
    public int getTimeout()
    {
        int nTimeout = 0;
        if (m_type == ACI_CONNECTION)
        {
            // Non-connection objects give 0; a stored value that cannot be parsed gives -1.
            nTimeout = paramGetInt(ACI_CONN_TIMEOUT);
        }
        return nTimeout;
    }

    /**
     * Because it is private it cannot be overridden, so HTTPConnection always reads the stored
     * parameter even if a subclass overrides getTimeout.
     */
    private int getTimeoutPrivate()
    {
        int nTimeout = 0;
        if (m_type == ACI_CONNECTION)
        {
            nTimeout = paramGetInt(ACI_CONN_TIMEOUT);
        }
        return nTimeout;
    }

    /**
     * Set the number of times that ACI connections will retry requests before they give up and report an error.
     * @param nRetries number of retries to make before reporting an error
     */
    public void setRetries(int nRetries)
    {
        // Ignored on non-connection objects; makeConnectionWithRetries reads the value through
        // getRetriesPrivate.
        if (m_type == ACI_CONNECTION)
        {
            paramSetInt(ACI_CONN_RETRIES, nRetries);
        }
    }

    /**
     * Gets the number of times that ACI connections will retry requests before they give up and report an error.
     * @return the number of times that ACI connections will retry requests before they give up and report an error.
     */
    public int getRetries()
    {
        int nNumRetries = 0;
        if (m_type == ACI_CONNECTION)
        {
            nNumRetries = paramGetInt(ACI_CONN_RETRIES);
        }
        return nNumRetries;
    }

    /**
     * Private for the same reason as getTimeoutPrivate: makeConnectionWithRetries always reads the
     * stored parameter.
     */
    private int getRetriesPrivate()
    {
        int nNumRetries = 0;
        if (m_type == ACI_CONNECTION)
        {
            nNumRetries = paramGetInt(ACI_CONN_RETRIES);
        }
        return nNumRetries;
    }

    /**
     * Used to get the error string associated with the last error.
     * @return error string
     */
    public String getLastError()
    {
        return (m_sLastError);
    }

    /**
     * Call this function to receive data from servers that are not sending valid http.
     * This option should only be used if you are unable to fix the server to
     * produce standard output!
     */
    public void allowSlackHTTP()
    {
        // The flag is stored here and passed to each AutnHttpURLConnection that HTTPConnection
        // creates.
        m_bSlackHTTP = true;
    }

    /**
     * Find the first aciObject with the specified tag in this object, its children or its following siblings.
     * @param sTag tag to look for
     * @return aciObject with tag, or null if none can be found
     */
    public aciObject findFirstOccurrence(String sTag)
    {
        aciObject acioChild = null;
        aciObject acioNext = null;
        aciObject acioRet = null;
        debugLog("findFirstOccurrence - start.");
        // A null tag sets ACI_ERR_BADPARAM and returns null without searching.
        if (sTag == null)
        {
            m_sLastError = ACI_ERR_BADPARAM;
        }
        else
        {
            debugLog("findFirstOccurrence - got tag = " + sTag);
            m_sLastError = ACI_ERR_NOTFOUND;
            boolean bFound = false;
            acioNext = this;
            try
            {
                // The search is depth first: each node in the sibling chain is tested, then its
                // child subtree is searched recursively, then the search moves to the next
                // sibling. For a root with children x and y, where y has child z, a search for z
                // visits root, x, y, then z.
                do
                {
                    debugLog("findFirstOccurrence - checking object named = " + acioNext.paramGetString(ACI_DATA_NODE_NAME));
                    // The tag is trimmed but the node name is not. A node without a name makes
                    // paramGetString return null, equalsIgnoreCase then throws
                    // NullPointerException, and the catch ends the search and stores the
                    // exception's message.
                    if (acioNext.paramGetString(ACI_DATA_NODE_NAME).equalsIgnoreCase(sTag.trim()))
                    {
                        debugLog("findFirstOccurrence - found required object.");
                        acioRet = acioNext;
                        bFound = true;
                        m_sLastError = ACI_ERR_SUCCESS;
                    }
                    else
                    {
                        debugLog("findFirstOccurrence - haven't found required object.");
                        acioChild = acioNext.aciObjectFirstEntry();
                        if (acioChild != null)
                        {
                            debugLog("findFirstOccurrence - looking in child.");
                            // The recursive call covers the child and all of the child's siblings,
                            // so the whole level below is searched at once.
                            acioRet = acioChild.findFirstOccurrence(sTag);
                            if (acioRet != null)
                            {
                                break;
                            }
                        }
                        acioNext = acioNext.aciObjectNextEntry();
                    }
                }
                while (acioNext != null && !bFound);
            }
            catch (NullPointerException e)
            {
                m_sLastError = e.getMessage() + " in findFirstOccurrence.";
            }
        }
        return (acioRet);
    }

    /**
     * Find the first aciObject with the specified tag in this object or any of its children.
     * @param sTag tag name to find
     * @return matching aciObject
     */
    public aciObject findFirstOccurrenceFromRoot(String sTag)
    {
        aciObject acioRet = null;
        if (sTag != null)
        {
            m_sLastError = ACI_ERR_NOTFOUND;
            try
            {
                // Unlike findFirstOccurrence, this node's own siblings are not visited, only this
                // node and the subtree below it.
                if (paramGetString(ACI_DATA_NODE_NAME).equalsIgnoreCase(sTag.trim()))
                {
                    acioRet = this;
                    m_sLastError = ACI_ERR_SUCCESS;
                }
                else
                {
                    aciObject acioChild = aciObjectFirstEntry();
                    if (acioChild != null)
                    {
                        acioRet = acioChild.findFirstOccurrence(sTag);
                    }
                }
            }
            catch (NullPointerException e)
            {
                m_sLastError = e.getMessage() + " in findFirstOccurrenceFromRoot.";
            }
        }
        else
        {
            m_sLastError = ACI_ERR_BADPARAM;
        }
        return (acioRet);
    }

    /**
     * Executes the command specified in a aciObject of type ACI_COMMAND and
     * returns an aciObject of type ACI_DATA. The host and timeout details are
     * read from the ACI_CONNECTION type to which this function belongs.
     * If an error is encountered, null is returned and the error string is set.
     * @param oCommandToExecute aciObject of type ACI_COMMAND to execute
     * @return aciObject of type ACI_DATA containing the result of executing the command.
     */
    public aciObject aciObjectExecute(aciObject oCommandToExecute)
    {
        aciObject oResults = null;
        if (oCommandToExecute != null)
        {
            // Must be called on a connection object with a command object; anything else yields
            // null and ACI_ERR_BADTYPE.
            if ((m_type != ACI_CONNECTION) || (oCommandToExecute.m_type != ACI_COMMAND))
            {
                m_sLastError = ACI_ERR_BADTYPE;
            }
            else
            {
                // AciCache is checked first, keyed by this connection and the command. A hit is
                // returned as it is, with no network traffic and the last error unchanged.
                oResults = AciCache.getInstance().getCachedResult(this, oCommandToExecute);
                if (oResults == null)
                {
                    debugLog("no cached response found...executing request");
                    // A missing or unparsable port reads as -1 and fails the host check below,
                    // giving ACI_ERR_BADHOST.
                    int nPort = paramGetInt(ACI_PORTNUMBER);
                    String sHost = paramGetString(ACI_HOSTNAME);
                    boolean bMultipart = oCommandToExecute.paramGetBool(ACI_COM_USE_MULTIPART);
                    String sCommand = oCommandToExecute.paramGetString(ACI_COM_COMMAND);
                    if ((nPort > 0) && StringUtils.strValid(sHost))
                    {
                        String sData = "";
                        ByteArrayBuffer babData = null;

                        // Multipart mode adds a true ACI_COM_METHOD value to the caller's command
                        // object itself, which forces POST for this request and leaves the value
                        // on the command afterwards.
                        if (bMultipart)
                        {
                            // Build a multipart-style form-data structure
                            oCommandToExecute.paramSetBool(ACI_COM_METHOD, true);
                            babData = oCommandToExecute.aciObjectAssembleMultipart();
                            // Get the associated multipart variables from the command object.
                            m_vMultipartFilePositions = oCommandToExecute.getMultipartFilePositions();
                            m_vMultipartFileNames = oCommandToExecute.getMultipartFileNames();
                            m_nTotalMultipartFileLength = oCommandToExecute.getTotalMultipartFileLength();
                        }
                        else
                        {
                            // Plain requests become an ampersand-separated string such as
                            // &text=cat&max=5, encoded with the connection's send encoding.
                            sData = oCommandToExecute.assembleParameters(paramGetString(ACI_CONN_SENDENCODING));
                        }
                        // add security keys to command object
                        oCommandToExecute.m_bSecurityKeysSet = m_bSecurityKeysSet;
                        oCommandToExecute.m_alSecurityKeys = m_alSecurityKeys;
                        // In multipart mode sData starts empty, so it holds only the security
                        // string, if there is one.
                        sData = sData + oCommandToExecute.buildSecurityString(paramGetString(ACI_CONN_SENDENCODING));
                        boolean bPost = oCommandToExecute.paramGetBool(ACI_COM_METHOD);
                        // check for empty command string and send message
                        if (StringUtils.strValid(sCommand))
                        {
                            // With index data the command is sent without its action= prefix, so
                            // action=Foo becomes Foo in the URL path.
                            if ((oCommandToExecute.paramGetString(ACI_COM_INDEX_DATA) != null) && (sCommand.startsWith(ACTION_PREFIX)))
                            {
                                sCommand = sCommand.substring(ACTION_PREFIX.length(), sCommand.length());
                            }
                            debugLog("making connection");
                            // Each empty or failed reply leads to another attempt, until a reply
                            // arrives or the attempts run out.
                            String sReply = makeConnectionWithRetries(sHost, nPort, sCommand, sData, babData, bPost, bMultipart);
                            debugLog("reply received: " + sReply);
                            if (StringUtils.strValid(sReply))
                            {
                                // Decryption only rewrites the reply when the connection's
                                // encryption details are active; otherwise the text passes through
                                // unchanged.
                                String sDecryptedReply = decryptACIResponse(sReply);
                                if (StringUtils.strValid(sDecryptedReply))
                                {
                                    try
                                    {
                                        oResults = parseResultString(sDecryptedReply);
                                        // The whole reply text is attached to the parsed root
                                        // under ACI_DATA_DATA, where isAlive and callers can read
                                        // the raw response.
                                        oResults.addVariable(new aciObjectVariable(ACI_DATA_DATA, sDecryptedReply));
                                    }
                                    catch (Exception e)
                                    {
                                        if (e.getMessage() == null)
                                        {
                                            m_sLastError = ACI_ERR_PARSINGERROR;
                                        }
                                        else
                                        {
                                            m_sLastError = (e.getMessage() + " in aciObjectExecute.");
                                        }
                                    }
                                    m_sLastError = ACI_ERR_SUCCESS;
                                    // The parsed result is stored in AciCache under the same
                                    // connection and command that were used for the lookup.
                                    AciCache.getInstance().addResultToCache(this, oCommandToExecute, oResults);
                                }
                                else
                                {
                                    m_sLastError = ACI_ERR_ENCRYPTION;
                                }
                            }
                            else
                            {
                                m_sLastError = ACI_ERR_NOREPLY;
                            }
                        }
                        else
                        {
                            m_sLastError = ACI_ERR_BADCOMMAND;
                        }
                    }
                    else
                    {
                        m_sLastError = ACI_ERR_BADHOST;
                    }
                }
                else
                {
                    debugLog("cached response found...");
                }
            }
        }
        else
        {
            m_sLastError = ACI_ERR_BADPARAM;
        }
        return (oResults);
    }

    /**
     * Makes up to retries plus one calls. With the default of 5 retries, HTTPConnection is tried
     * up to six times, stopping at the first reply that StringUtils.strValid accepts.
     */
    private String makeConnectionWithRetries(String sHost, int nPort, String sCommand, String sData, ByteArrayBuffer babData, boolean bPost, boolean bMultipart)
    {
        String sReply = "";
        int nNumRetries = getRetriesPrivate();
        for (int nAttempt = 0; nAttempt < nNumRetries + 1 && !StringUtils.strValid(sReply); ++nAttempt)
        {
            sReply = HTTPConnection(sHost, nPort, sCommand, sData, babData, bPost, bMultipart);
        }
        return sReply;
    }

    /**
     * Returns true if this object of type ACI_CONNECTION is able to connect to the server as specified in the attributes.
     * Otherwise, returns false and sets the error string.
     * @return true if this ACI_CONNECTION is able to connect to the server as specified by the attributes, otherwise false.
     */
    public boolean isAlive()
    {
        boolean bRet = false;
        // Only connection objects can be probed; other types return false with ACI_ERR_BADTYPE.
        if (m_type == ACI_CONNECTION)
        {
            m_sLastError = ACI_ERR_SUCCESS;
            aciObject acioPing = new aciObject(ACI_COMMAND);
            // The value already starts with action= when compared case-insensitively, so
            // paramSetString adds no second prefix; GET is chosen explicitly on the next line.
            acioPing.paramSetString(ACI_COM_COMMAND, "ACTION=GETVERSION");
            acioPing.paramSetBool(ACI_COM_METHOD, false);
            // Goes through aciObjectExecute, so a cached GETVERSION result can answer without
            // contacting the server.
            aciObject acioResponse = aciObjectExecute(acioPing);
            if (acioResponse != null)
            {
                aciObject acioAUTNResponse = acioResponse.findFirstOccurrence("autnresponse");
                if (acioAUTNResponse != null)
                {
                    bRet = true;
                }
                if (!bRet)
                {
                    // Falls back to a plain text search of the raw reply for cases where parsing
                    // did not produce an autnresponse node.
                    String szResponse = acioResponse.paramGetString(ACI_DATA_DATA);
                    if (szResponse.indexOf("autnresponse") != -1)
                    {
                        bRet = true;
                    }
                }
            }
        }
        else
        {
            m_sLastError = ACI_ERR_BADTYPE;
        }
        return bRet;
    }

    /**
     * Parses a reply string resulting from a command and
     * returns an aciObject of type ACI_DATA
     * @param sOrigXML The string to parse
     * @return aciObject of type ACI_DATA
     */
    public aciObject parseResultString(String sOrigXML) throws NullPointerException
    {
        aciObject acioTop = null;
        // The parser builds its nodes from the class that classToUseForLinkedList returns, so
        // subclasses get nodes of their own type.
        XML2ACIParser parser = new XML2ACIParser(classToUseForLinkedList());
        if (sOrigXML == null)
        {
            throw new NullPointerException("Null XML string.");
        }
        else if (sOrigXML.startsWith(AUTN_XML_HEADER))
        {
            // The header check runs on the untrimmed text, so a reply with leading whitespace is
            // not parsed and receives the fallback node.
            String sXML = sOrigXML.trim();
            parser.parse(sXML);
            acioTop = parser.getAciRoot();
        }
        if (acioTop == null)
        {
            // Replies that are not XML, and XML that yields no root, fall back to the object made
            // by parser.constructNodeObject.
            acioTop = parser.constructNodeObject();
        }
        return (acioTop);
    }

    public String URLEncode(String sValue)
    {
        // With no send encoding set, the platform default reported by an OutputStreamWriter is
        // used. Command objects get no send encoding by default, so their calls here, such as from
        // buildSecurityString, use the platform default.
        String sEncoding = paramGetString(ACI_CONN_SENDENCODING);
        if (sEncoding == null)
        {
            sEncoding = new OutputStreamWriter(new ByteArrayOutputStream()).getEncoding();
        }
        return HTTPUtils.URLEncode(sValue, sEncoding);
    }

    private Class classToUseForLinkedList()
    {
        Class clLinkedListEntryClass = null;
        Class clThisClass = getClass();
        // The runtime class name decides the node type. An instance whose class is exactly
        // com.torbetia.aci.AciConnection gets AciResponse nodes, loaded by name, and the result is
        // null if that class cannot be loaded. Any other class, including subclasses of
        // AciConnection, uses its own class.
        if (clThisClass.getName().equals("com.torbetia.aci.AciConnection"))
        {
            try
            {
                clLinkedListEntryClass = Class.forName("com.torbetia.aci.AciResponse");
            }
            catch (ClassNotFoundException cnfe)
            {
            }
        }
        else
        {
            clLinkedListEntryClass = clThisClass;
        }
        debugLog("aciObject.classToUseForLinkedList - Using " + clLinkedListEntryClass + " for linked list.");
        return clLinkedListEntryClass;
    }

    /**
     * Used to obtain the current version of this client library.
     * @return String describing version
     */
    public String getVersion()
    {
        String sJarBuild;
        // Takes the text between the last # and the last $ of m_build: a build string ending in
        // java#7 $ gives 7, and the result reads Release Version : 1.6.0 [JAR Build : 7].
        sJarBuild = m_build.substring(m_build.lastIndexOf('#') + 1, m_build.lastIndexOf('$')).trim();

        return new StringBuffer().append("Release Version : ").append(m_version).append(" [JAR Build : ").append(sJarBuild).append("]").toString();
    }

    /**
     * Used to obtain the current build number of this client library.
     * @return String describing build
     */
    public String getBuild()
    {
        return m_build;
    }

    /**
     * Convenience function to find the first occurrence of the specified tag name and return
     * the value as a string to allow it to be printed to stdout.
     * @param szTag tag to look for
     * @return String containing tag value
     */
    protected String printTagValue(String szTag)
    {
        String szRet = "No tag";
        // Uses findFirstOccurrence, so following siblings are searched too. Missing nodes and
        // missing values produce readable messages instead of null.
        aciObject acioTag = findFirstOccurrence(szTag);
        if (acioTag == null)
        {
            szRet = "aciObject " + szTag + " does not exist.";
        }
        else
        {
            // update szRet with the value of the tag
            szRet = acioTag.paramGetString(ACI_DATA_NODE_VALUE);
            if (szRet == null)
            {
                szRet = "aciObject " + szTag + " does not have a value.";
            }
        }
        return szRet;
    }

    public String assembleParameters(String sEncoding)
    {
        aciObjectVariable aciovParamList = m_firstVars;
        StringBuffer sbParam = new StringBuffer();
        while (aciovParamList != null)
        {
            String sParamName = aciovParamList.getName();
            // The command and the method are carried elsewhere, in the URL path and in the HTTP
            // method, so they are left out of the query string.
            if (!sParamName.equals(ACI_COM_COMMAND) && !sParamName.equals(ACI_COM_METHOD))
            {
                // Index data replaces everything: pairs already appended are discarded, later
                // parameters are ignored, and the raw value is sent without encoding.
                if (sParamName.equals(ACI_COM_INDEX_DATA))
                {
                    // index data replaces all other parameters
                    sbParam = new StringBuffer(aciovParamList.m_szValue);
                    break;
                }
                // Each pair starts with an ampersand, so the result can be appended directly after
                // the command, for example /action=Foo&text=cat.
                sbParam.append('&');
                sbParam.append(HTTPUtils.URLEncode(sParamName, sEncoding));
                sbParam.append('=');

                // Array values a and b are joined as a+b, and the joined text is then URL-encoded
                // as a whole if the variable asks for encoding.
                if (aciovParamList instanceof aciObjectVariableArray)
                {
                    StringBuffer sbValueList = new StringBuffer();
                    String[] asValues = ((aciObjectVariableArray) aciovParamList).getValues();
                    int nValueCnt = asValues.length;
                    for (int nValueIdx = 0; nValueIdx < nValueCnt; nValueIdx++)
                    {
                        sbValueList.append(asValues[nValueIdx]);
                        if (nValueIdx < nValueCnt - 1)
                        {
                            sbValueList.append('+');
                        }
                    }
                    if (aciovParamList.isURLEncoding())
                    {
                        sbParam.append(HTTPUtils.URLEncode(sbValueList.toString(), sEncoding));
                    }
                    else
                    {
                        sbParam.append(sbValueList.toString());
                    }
                }
                else
                {

                    if (aciovParamList.isURLEncoding())
                    {
                        sbParam.append(HTTPUtils.URLEncode(aciovParamList.getValue(), sEncoding));
                    }
                    else
                    {
                        sbParam.append(aciovParamList.getValue());
                    }
                }
            }
            // Follows the variable list through m_pNext until its end.
            aciovParamList = aciovParamList.m_pNext;
        }
        return (sbParam.toString());
    }

    private String decryptACIResponse(String sEncryptedResponse)
    {
        // With encryption active, the reply is rebuilt in order: the text before the header, the
        // decrypted header, the text up to the first data block, each decrypted data block, and
        // the text after the last data block. For A, header H, B, data D, C, the result is A, then
        // H decrypted, B, D decrypted, C.
        StringBuffer sbDecryptedResponse = new StringBuffer();
        if (StringUtils.strValid(sEncryptedResponse))
        {
            if ((m_encryptionDetails != null) && (m_encryptionDetails.isEncrypting()))
            {
                final String AUTN_ENCRYPTED_HEADER_OPEN_TAG = "<autn:encryptedheader>";
                final String AUTN_ENCRYPTED_HEADER_CLOSE_TAG = "</autn:encryptedheader>";
                final String AUTN_ENCRYPTED_DATA_OPEN_TAG = "<autn:encrypteddata>";
                final String AUTN_ENCRYPTED_DATA_CLOSE_TAG = "</autn:encrypteddata>";
                int nEncryptedHeaderOpenTagStartIdx = sEncryptedResponse.indexOf(AUTN_ENCRYPTED_HEADER_OPEN_TAG);
                int nEncryptedHeaderOpenTagEndIdx = nEncryptedHeaderOpenTagStartIdx + AUTN_ENCRYPTED_HEADER_OPEN_TAG.length();
                int nEncryptedHeaderCloseTagStartIdx = sEncryptedResponse.indexOf(AUTN_ENCRYPTED_HEADER_CLOSE_TAG);
                int nEncryptedHeaderCloseTagEndIdx = nEncryptedHeaderCloseTagStartIdx + AUTN_ENCRYPTED_HEADER_CLOSE_TAG.length();
                int nEncryptedDataOpenTagStartIdx = sEncryptedResponse.indexOf(AUTN_ENCRYPTED_DATA_OPEN_TAG);
                // The header step needs the header open tag, the header close tag and a data open
                // tag. Without all three, no leading text or header is copied, and only the data
                // blocks and the trailing text appear.
                if ((nEncryptedHeaderOpenTagStartIdx != -1) && (nEncryptedHeaderCloseTagStartIdx != -1) && (nEncryptedDataOpenTagStartIdx != -1))
                {
                    // append any response data on until the first encryptedheader
                    sbDecryptedResponse.append(sEncryptedResponse.substring(0, nEncryptedHeaderOpenTagStartIdx));
                    // get header
                    String sEncryptedHeader = sEncryptedResponse.substring(nEncryptedHeaderOpenTagEndIdx, nEncryptedHeaderCloseTagStartIdx);
                    // decrypt header
                    sbDecryptedResponse.append(decryptString(sEncryptedHeader));
                    // append the rest of the response up until the first encrypteddata
                    sbDecryptedResponse.append(sEncryptedResponse.substring(nEncryptedHeaderCloseTagEndIdx, nEncryptedDataOpenTagStartIdx));
                }
                // a response may contain several encrypted data blocks
                int nEncryptedDataCloseTagStartIdx = sEncryptedResponse.indexOf(AUTN_ENCRYPTED_DATA_CLOSE_TAG);
                // Each pass decrypts one data block, then looks for the next open and close tags
                // after the current close tag. Text lying between two data blocks is not copied.
                while ((nEncryptedDataOpenTagStartIdx != -1) && (nEncryptedDataCloseTagStartIdx != -1))
                {
                    // get data
                    int nEncryptedDataOpenTagEndIdx = nEncryptedDataOpenTagStartIdx + AUTN_ENCRYPTED_DATA_OPEN_TAG.length();
                    String sEncryptedData = sEncryptedResponse.substring(nEncryptedDataOpenTagEndIdx, nEncryptedDataCloseTagStartIdx);
                    // decrypt data
                    sbDecryptedResponse.append(decryptString(sEncryptedData));
                    // get start positions of the next encrypteddata open and close tags
                    nEncryptedDataOpenTagStartIdx = sEncryptedResponse.indexOf(AUTN_ENCRYPTED_DATA_OPEN_TAG, nEncryptedDataCloseTagStartIdx + 1);
                    nEncryptedDataCloseTagStartIdx = sEncryptedResponse.indexOf(AUTN_ENCRYPTED_DATA_CLOSE_TAG, nEncryptedDataCloseTagStartIdx + 1);
                }
                int nLastEncryptedDataCloseTagStartIdx = sEncryptedResponse.lastIndexOf(AUTN_ENCRYPTED_DATA_CLOSE_TAG);
                // Everything after the final close tag is appended unchanged, so the closing tags
                // of the outer document survive.
                if (nLastEncryptedDataCloseTagStartIdx != -1)
                {
                    // append everything after the last encrypted data close tag
                    sbDecryptedResponse.append(sEncryptedResponse.substring(nLastEncryptedDataCloseTagStartIdx + AUTN_ENCRYPTED_DATA_CLOSE_TAG.length()));
                }
            }
            else
            {
                // Without active encryption the reply is returned exactly as received.
                sbDecryptedResponse.append(sEncryptedResponse);
            }
        }
        return sbDecryptedResponse.toString();
    }

    private String decryptString(String sEncryptedString)
    {
        // Returns the empty string when the input is rejected by strValid, when decryption fails,
        // or when the active details are not BTEA; the two failure types set different last
        // errors.
        String sDecryptedString = "";
        if (StringUtils.strValid(sEncryptedString))
        {
            if ((m_encryptionDetails != null) && (m_encryptionDetails.isEncrypting()))
            {
                // decrypt and set
                if (m_encryptionDetails instanceof BTEAEncryptionDetails)
                {
                    BTEAEncryptionDetails bteaEncryptionDetails = (BTEAEncryptionDetails) m_encryptionDetails;
                    // The receive encoding is set on the shared details before each decryption, so
                    // it tracks the current connection parameter.
                    bteaEncryptionDetails.setEncoding(paramGetString(ACI_CONN_RECVENCODING));
                    try
                    {
                        sDecryptedString = BTEADecrypt.decrypt(sEncryptedString, bteaEncryptionDetails);
                    }
                    catch (IOException ioe)
                    {
                        m_sLastError = ACI_ERR_UNSUPPORTEDENCODING;
                    }
                    catch (EncryptionException bteae)
                    {
                        m_sLastError = ACI_ERR_ENCRYPTION;
                    }
                }
            }
            else
            {
                sDecryptedString = sEncryptedString;
            }
        }
        return sDecryptedString;
    }

    protected String HTTPConnection(String sHost, int nPort, String sCommand, String sData, ByteArrayBuffer babData,
            boolean bPost, boolean bUseMultipart)
    {
        String sResults = null;
        // With BTEA encryption active, the command and data are encrypted together before the URL
        // is built.
        if ((m_encryptionDetails instanceof BTEAEncryptionDetails) && (m_encryptionDetails.isEncrypting()))
        {
            BTEAEncryptionDetails bteaEncryptionDetails = (BTEAEncryptionDetails) m_encryptionDetails;
            bteaEncryptionDetails.setEncoding(paramGetString(ACI_CONN_RECVENCODING));
            try
            {
                // The plain command and data travel as one encrypted Data parameter on the
                // Encrypted action, so the URL and body carry only ciphertext.
                String sEncryptedData = BTEAEncrypt.encrypt(sCommand + sData, bteaEncryptionDetails);
                sData = "&Data=" + URLEncode(sEncryptedData);
                sCommand = "/action=Encrypted";
            }
            catch (IOException ioe)
            {
                m_sLastError = ACI_ERR_UNSUPPORTEDENCODING;
                // An empty command makes the strValid check below fail, so no request is sent and
                // null is returned.
                sCommand = "";
            }
            catch (EncryptionException bteae)
            {
                m_sLastError = ACI_ERR_ENCRYPTION;
                sCommand = "";
            }
        }

        if (StringUtils.strValid(sHost) && StringUtils.strValid(sCommand) && (nPort > 0))
        {
            try
            {
                StringBuffer sbURL = new StringBuffer("http://");
                sbURL.append(sHost);
                sbURL.append(':');
                sbURL.append(nPort);
                if (sCommand.charAt(0) != '/')
                {
                    sbURL.append('/');
                }
                sbURL.append(sCommand);
                if (!bPost)
                {
                    // For GET the data, which starts with an ampersand, goes straight onto the
                    // URL; for POST it goes into the body below.
                    sbURL.append(sData);
                }
                AutnHttpURLConnection conn = null;
                if (babData == null)
                {
                    conn = new AutnHttpURLConnection(sbURL.toString());
                }
                else
                {
                    // The binary connection receives the file offsets and names, so it can insert
                    // each file's bytes at its recorded position in the body.
                    conn = new AutnHttpURLConnectionBinary(sbURL.toString(), m_vMultipartFilePositions, m_vMultipartFileNames);
                }
                conn.setTimeout(getTimeoutPrivate());
                if (m_bSlackHTTP)
                {
                    conn.allowSlackHTTP();
                }

                if (bPost)
                {
                    conn.setRequestMethod("POST");
                    if (babData == null)
                    {
                        conn.setBody(sData);
                    }
                    else
                    {
                        AutnHttpURLConnectionBinary connBinary = (AutnHttpURLConnectionBinary) conn;
                        connBinary.setBody(babData);
                        // The content length adds the total file size to the buffered bytes,
                        // because aciObjectAssembleMultipart records file positions rather than
                        // copying file content into the buffer.
                        connBinary.setContentLength(babData.length() + m_nTotalMultipartFileLength);
                    }
                    if (bUseMultipart)
                    {
                        String sDataCopy = "";
                        if (babData == null)
                        {
                            sDataCopy = sData;
                        }
                        else
                        {
                            sDataCopy = babData.toString();
                        }
                        int nCR = sDataCopy.indexOf("\n");
                        if (nCR != -1)
                        {
                            // The body's first line is two dashes, the boundary and CRLF. indexOf
                            // finds the LF, and substring(2, nCR - 1) drops the dashes and the CR:
                            // for a body starting --XYZ followed by CRLF, nCR is 6 and the
                            // boundary is XYZ.
                            String sBoundary = sDataCopy.substring(2, nCR - 1);
                            if (sBoundary != null && !sBoundary.equals(""))
                            {
                                String sContentType = "multipart/form-data; boundary=" + sBoundary;
                                conn.setContentType(sContentType);
                            }
                        }
                    }
                }

                // Both encodings come from this object's parameters; on a connection object they
                // default to iso-8859-1.
                conn.setEncoding(paramGetString(ACI_CONN_SENDENCODING), paramGetString(ACI_CONN_RECVENCODING));
                conn.connect();
                conn.sendRequest();
                try
                {
                    // A timeout while skipping headers gets one more try. Other IO errors here are
                    // ignored, and the body is read from wherever the stream stands.
                    conn.skipResponseHeaders();
                }
                catch (InterruptedIOException iioe)
                {
                    // Try this again
                    try
                    {
                        conn.skipResponseHeaders();
                    }
                    catch (Exception e)
                    {
                        // Be quiet
                    }
                }
                catch (IOException ioe)
                {
                    // Ignore missing headers
                }
                InputStream is = conn.getInputStream();

                // Setup a buffer to read data into
                byte[] ab = new byte[4096];

                // Read all data and place in a buffer
                int nRead = 0;
                // Reads the body in 4096-byte chunks into a growing buffer until the end of the
                // stream.
                ByteArrayBuffer bab = new ByteArrayBuffer(4096);
                nRead = is.read(ab);
                while (nRead != -1)
                {
                    bab.append(ab, 0, nRead);
                    nRead = is.read(ab);
                }

                // Create a string from the bytes we read
                String sEncoding = paramGetString(ACI_CONN_RECVENCODING);
                if (StringUtils.strValid(sEncoding))
                {
                    // Decodes with the receive encoding when one is set, otherwise with the
                    // platform default.
                    sResults = new String(bab.getBytes(), sEncoding);
                }
                else
                {
                    sResults = new String(bab.getBytes());
                }
                conn.disconnect();
            }
            catch (InterruptedIOException iioe)
            {
                // A timeout is the only failure recorded. Any other Throwable leaves the last
                // error as it was, and null is returned so the retry loop tries again.
                m_sLastError = ACI_ERR_TIMEDOUT;
            }
            catch (Throwable e)
            {
                // Be quiet
            }
        }
        return (sResults);
    }

    private ConfigFile getSecurityConfig()
    {
        return (m_securityConfig);
    }

    private void setSecuritySection(ConfigFile csSecurityConfig)
    {
        m_securityConfig = csSecurityConfig;
    }

    protected String buildSecurityString(String sEncoding)
    {
        // Runs on the command object, using the keys and flag that aciObjectExecute copied from
        // the connection. With no security config it returns the empty string.
        String sReturn = "";
        ConfigFile csSecuritySection = getSecurityConfig();
        if (csSecuritySection != null)
        {
            // The client and Version entries are rewritten into the Security section on every
            // call, so the serialized config always carries them.
            csSecuritySection.setString("Security", "client", m_sClientIdentifier + " [" + getVersion() + "]");
            csSecuritySection.setString("Security", "Version", "1");
            String sSecurityConfig = csSecuritySection.toString();

            if (sSecurityConfig != null)
            {
                // pass to BTEAEncrypt.encrypt and get returned encrypted string in sSecurityString
                try
                {
                    // Without keys from setSecurityKeys, the default key array is used and kept in
                    // m_alSecurityKeys.
                    if (!m_bSecurityKeysSet)
                    {
                        m_alSecurityKeys = m_default_alSecurityKeys;
                    }
                    String sSecurityString = BTEAEncrypt.encrypt(sSecurityConfig, m_alSecurityKeys, sEncoding);
                    // The encrypted config is URL-encoded and returned as an extra &securityInfo=
                    // parameter, which the caller appends to the request data.
                    sReturn = "&securityInfo=" + URLEncode(sSecurityString);
                }
                catch (UnsupportedEncodingException uee)
                {
                    m_sLastError = ACI_ERR_UNSUPPORTEDENCODING;
                    debugLog("Failed to encrypt security string using character encoding " + sEncoding);
                }
                catch (EncryptionException bteae)
                {
                    m_sLastError = ACI_ERR_ENCRYPTION;
                }
            }
        }
        return sReturn;
    }

    // Debugging functions for display of datamembers - required by toString function
    protected static int m_nIndent = 0; /* the number of levels of indenting */

    /**
     * Adds one tab per indent level for toString and toXMLString.
     */
    protected void printIndent(StringBuffer sbuf, int nIndent)
    {
        for (int nLoop = 0; nLoop < nIndent; nLoop++)
        {
            sbuf.append('\t');
        }
    }

    /**
     * The HTML version of printIndent, using non-breaking spaces.
     */
    protected void printHTMLIndent(StringBuffer sbuf, int nIndent)
    {
        for (int nLoop = 0; nLoop < nIndent; nLoop++)
        {
            sbuf.append("&nbsp;");
        }
    }

    /**
     * Returns a (possibly multi-line) String representation of this aciObject or a child aciObject for debugging purposes.
     * @return String representation of this object
     */
    public String toString()
    {
        StringBuffer sbRet = new StringBuffer(70);

        // m_nIndent is static and shared by every aciObject. Each child is printed after raising
        // it by one and it is lowered afterwards, so siblings print at the level of the node that
        // started them.
        printIndent(sbRet, m_nIndent);

        switch (m_type)
        {
            case ACI_CONNECTION:
                sbRet.append("This is a CONNECTION aciObject").append('\n');
                break;
            case ACI_COMMAND:
                sbRet.append("This is a COMMAND aciObject").append('\n');
                break;
            case ACI_DATA:
                sbRet.append("This is a DATA aciObject").append('\n');
                // Only data objects list their attributes; every type lists its parameters below.
                if (m_attributes != null)
                {
                    printIndent(sbRet, m_nIndent);
                    sbRet.append("Attributes:").append('\n');
                    aciObjectVariable acioAttribs = m_attributes;
                    while (acioAttribs != null)
                    {
                        printIndent(sbRet, m_nIndent);
                        sbRet.append(acioAttribs.getName()).append('\t').append(acioAttribs.getValue());
                        sbRet.append('\n');
                        acioAttribs = acioAttribs.getNextVariable();
                    }
                }
                break;
            default:
                sbRet.append("This is an aciObject of UNKNOWN type").append('\n');
                break;
        }

        printIndent(sbRet, m_nIndent);
        sbRet.append("Parameters:").append('\n');
        aciObjectVariable aciov = m_firstVars;
        while (aciov != null)
        {
            printIndent(sbRet, m_nIndent);
            sbRet.append(aciov.getName()).append('\t').append(aciov.getValue());
            sbRet.append('\n');
            aciov = aciov.getNextVariable();
        }
        if (m_firstChild != null)
        {
            printIndent(sbRet, m_nIndent);
            sbRet.append("Child:").append('\n');
            m_nIndent++;
            // The recursive call prints the first child and, through its own sibling step, the
            // rest of the children at the deeper level.
            sbRet.append(m_firstChild.toString()).append('\n');
            m_nIndent--;
        }
        if (m_pNext != null)
        {
            printIndent(sbRet, m_nIndent);
            sbRet.append("Sibling:").append('\n');
            // Siblings are appended at the current level, so one call on a root prints the whole
            // tree below and after it.
            sbRet.append(m_pNext.toString());
        }
        return (sbRet.toString());
    }

    /**
     * Returns a (possibly multi-line) HTML representation of this aciObject or a child aciObject for debugging purposes.
     * @return HTML representation of this object
     */
    public String toHTMLString()
    {
        // Follows the same walk as toString, using non-breaking-space indents and br line breaks,
        // with names and values passed through StringUtils.XMLEscape.
        StringBuffer sbRet = new StringBuffer(120);

        printHTMLIndent(sbRet, m_nIndent);

        switch (m_type)
        {
            case ACI_CONNECTION:
                sbRet.append("This is a <code>CONNECTION</code> aciObject<br/>");
                break;
            case ACI_COMMAND:
                sbRet.append("This is a <code>COMMAND</code> aciObject<br/>");
                break;
            case ACI_DATA:
                sbRet.append("This is a <code>DATA</code> aciObject<br/>");
                if (m_attributes != null)
                {
                    printHTMLIndent(sbRet, m_nIndent);
                    sbRet.append("<b>Attributes:</b><br/>");
                    aciObjectVariable acioAttribs = m_attributes;
                    while (acioAttribs != null)
                    {
                        printHTMLIndent(sbRet, m_nIndent);
                        sbRet.append(StringUtils.XMLEscape(acioAttribs.getName())).append("&nbsp;").append(StringUtils.XMLEscape(acioAttribs.getValue()));
                        sbRet.append("<br/>");
                        acioAttribs = acioAttribs.getNextVariable();
                    }
                }
                break;
            default:
                sbRet.append("This is an aciObject of <code>UNKNOWN</code> type<br/>");
                break;
        }

        printHTMLIndent(sbRet, m_nIndent);
        sbRet.append("<b>Parameters:</b><br/>");
        aciObjectVariable aciov = m_firstVars;
        while (aciov != null)
        {
            printHTMLIndent(sbRet, m_nIndent);
            sbRet.append(StringUtils.XMLEscape(aciov.getName())).append("&nbsp;").append(StringUtils.XMLEscape(aciov.getValue()));
            sbRet.append("<br/>");
            aciov = aciov.getNextVariable();
        }
        if (m_firstChild != null)
        {
            printHTMLIndent(sbRet, m_nIndent);
            sbRet.append("<b>Child:</b><br/>");
            m_nIndent++;
            sbRet.append(m_firstChild.toHTMLString()).append("<br/>");
            m_nIndent--;
        }
        if (m_pNext != null)
        {
            printHTMLIndent(sbRet, m_nIndent);
            sbRet.append("<b>Sibling:</b><br/>");
            sbRet.append(m_pNext.toHTMLString());
        }
        return (sbRet.toString());
    }

    /**
     * Returns a multiline, XML representation of this aciObject, all its children
     * and its following siblings.
     * @return XML representation of this aciObject
     */
    public String toXMLString()
    {
        StringBuffer sbRet = new StringBuffer();
        printIndent(sbRet, m_nIndent);
        String sName = paramGetString(ACI_DATA_NODE_NAME);
        String sValue = paramGetString(ACI_DATA_NODE_VALUE);
        // Writes the opening tag, the text and the children, then the closing tag, then follows
        // the sibling chain at the same indent. For node a with text 1 and child b, the lines are
        // the opening a tag, an indented 1, an indented b element, then the closing a tag.
        sbRet.append('<').append(StringUtils.XMLEscape(sName)).append(printAttributesToXMLString()).append(">\n");
        if (sValue != null)
        {
            m_nIndent++;
            printIndent(sbRet, m_nIndent);
            sbRet.append(StringUtils.XMLEscape(sValue)).append('\n');
            m_nIndent--;
        }
        if (m_firstChild != null)
        {
            m_nIndent++;
            sbRet.append(m_firstChild.toXMLString());
            m_nIndent--;
        }
        printIndent(sbRet, m_nIndent);
        sbRet.append("</").append(sName).append(">\n");

        if (m_pNext != null)
        {
            sbRet.append(m_pNext.toXMLString());
        }
        return (sbRet.toString());
    }

    protected String printAttributesToXMLString()
    {
        StringBuffer sbRet = new StringBuffer();
        aciObjectVariable acioAttribs = m_attributes;
        while (acioAttribs != null)
        {
            // Each attribute is written as a space, the name, an equals sign and the escaped value
            // in double quotes; names are written as they are.
            sbRet.append(' ').append(acioAttribs.getName()).append("=\"").append(StringUtils.XMLEscape(acioAttribs.getValue())).append('"');
            acioAttribs = acioAttribs.getNextVariable();
        }
        return (sbRet.toString());
    }

    private ByteArrayBuffer aciObjectAssembleMultipart()
    {
        String sBoundary = getBoundary();
        ByteArrayBuffer bab = new ByteArrayBuffer("", 1024, paramGetString(ACI_CONN_SENDENCODING));
        aciObjectVariable thisVar = m_firstVars;
        while (thisVar != null)
        {
            String sName = thisVar.getName();
            String sValue = thisVar.getValue();
            // Each parameter except the command, method and multipart flag becomes one form-data
            // part headed by the boundary.
            if (sName != null && sValue != null && !sName.equals(ACI_COM_COMMAND) && !sName.equals(ACI_COM_METHOD) && !sName.equals(ACI_COM_USE_MULTIPART))
            {
                bab.append("--");
                bab.append(sBoundary);
                bab.append(CRLF);
                bab.append("Content-Disposition: form-data; name=\"");
                bab.append(sName);
                bab.append("\"");
                // variable flagged as a file
                if ((thisVar.m_lnFlags & 2L) != 0)
                {
                    String sRealFilename = sValue;
                    String sForceFilename = sValue;
                    int nForceFilenameIndex = sValue.indexOf(FORCEFILENAMEDELIMITER);
                    if (nForceFilenameIndex != -1)
                    {
                        sRealFilename = sValue.substring(0, nForceFilenameIndex);
                        sForceFilename = sValue.substring(nForceFilenameIndex + (FORCEFILENAMEDELIMITER.length()));
                    }
                    File file = new File(sRealFilename);
                    long nLen = file.length();
                    // Part headers are completed and a position recorded only for a file that
                    // exists and is not empty.
                    if (file.exists() && nLen > 0)
                    {
                        try
                        {
                            bab.append("; filename=\"");
                            bab.append(sForceFilename);
                            bab.append("\"");
                            bab.append(CRLF);
                            bab.append("Content-Type: text/plain");
                            bab.append(CRLF);
                            bab.append(CRLF);
                            // The recorded position is the buffer length after the blank line that
                            // ends the part headers, which is where the file bytes belong. The
                            // CRLF that follows closes the part once the binary connection inserts
                            // those bytes.
                            m_vMultipartFilePositions.addElement(new Integer(bab.length()));
                            m_vMultipartFileNames.addElement(sRealFilename);
                            m_nTotalMultipartFileLength += nLen;
                            bab.append(CRLF);
                        }
                        catch (Exception e)
                        {
                            // Be quiet
                        }
                    }
                }
                else
                {
                    // A text field is sent as a blank line, the raw value and CRLF, with no URL
                    // encoding.
                    bab.append(CRLF);
                    bab.append(CRLF);
                    bab.append(sValue);
                    bab.append(CRLF);
                }
            }
            thisVar = thisVar.m_pNext;
        }
        // The closing boundary has two trailing dashes, which end the multipart body.
        bab.append("--");
        bab.append(sBoundary);
        bab.append("--");
        bab.append(CRLF);
        return (bab);
    }

    private String getBoundary()
    {
        // The boundary is the dash run followed by the current time in milliseconds, so two bodies
        // built in the same millisecond share a boundary.
        long lnMS = (new Date()).getTime();
        return (ALL_THE_MINUSES + lnMS);
    }

    private Vector getMultipartFilePositions()
    {
        return (m_vMultipartFilePositions);
    }

    private Vector getMultipartFileNames()
    {
        return (m_vMultipartFileNames);
    }

    private int getTotalMultipartFileLength()
    {
        return (m_nTotalMultipartFileLength);
    }

    protected byte[] deflate(byte[] abInput, int nLevel)
    {
        // Returns null for null input and for any failure, with the stack trace printed to
        // System.err.
        byte abOutput[] = null;
        if (abInput != null)
        {
            try
            {
                debugLog("Uncompressed Input Length : " + abInput.length);

                ByteArrayOutputStream bas = new ByteArrayOutputStream();

                Deflater deflate = new Deflater();
                // Deflater accepts levels 0 to 9 or -1 for its default; any other level throws
                // IllegalArgumentException, which the catch turns into a null result.
                deflate.setLevel(nLevel);

                OutputStream deflater = new DeflaterOutputStream(bas, deflate);

                for (int i = 0; i < abInput.length; i++)
                {
                    deflater.write(abInput[i]);
                }

                // Closing the DeflaterOutputStream finishes the compressed stream and flushes it
                // into bas, so bas must only be read after this.
                deflater.close();

                abOutput = bas.toByteArray();
                bas.close();

                debugLog("Compressed Output Length : " + abOutput.length);

            }
            catch (Exception e)
            {
                e.printStackTrace(System.err);
                abOutput = null;
            }
        }
        return (abOutput);
    }

    private void debugLog(String str)
    {
        // m_bDebug is static and public, so switching it on enables these messages for every
        // aciObject; they go to standard output with an aciObject prefix.
        if (m_bDebug)
        {
            System.out.println("aciObject." + str);
        }
    }
}
