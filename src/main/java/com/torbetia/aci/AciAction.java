package com.torbetia.aci;

import com.torbetia.aci.businessobjects.SecurityType;
import com.torbetia.config.ConfigFile;
import com.torbetia.encryption.BTEAEncrypt;
import com.torbetia.encryption.BTEAEncryptionDetails;
import com.torbetia.encryption.EncryptionDetails;
import com.torbetia.encryption.EncryptionException;
import com.torbetia.utilities.HTTPUtils;
import com.torbetia.utilities.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Contains methods needed for the creation of an action in  
 * ACI format, which can be passed along into the aciConnection.send() 
 * message
 */
public class AciAction {

	/**
	 * name/value pair separator
	 */
	private static final String PARAMETER_SEPARATOR = "&";
	/**
	 * separator between a parameter name and its value
	 */
	private static final String PARAMETER_NAME_VALUE_SEPARATOR = "=";
	/**
	 * section name in security info string
	 */
	private static final String SECURITY_SECTION = "Security";
	/**
	 * number of repositories parameter in security info string
	 */
	private static final String REPOSITORY_COUNT_PARAM = "Number";
	/**
	 * These client fields are written into the Security section of every security info string,
	 * after the repository entries.
	 */
	private static final String CLIENT_ID_PARAM = "Client";
	private static final String CLIENT_VERSION_PARAM = "Version";
	private static final String CLIENT_ID_VALUE = "Autonomy Java ACI Client";
	private static final String CLIENT_VERSION_VALUE = "1";
	
	//Constants for allowed HTTP Methods
	/**
	 * GET method constant 
	 */
	public static final String HTTP_METHOD_GET = "GET";
	/**
	 * POST method constant
	 */
	public static final String HTTP_METHOD_POST = "POST";

	private String action = "";
	/**
	 * Ordered list of ActionParameter objects. assembleParameters emits them in this order, so the
	 * order also shapes the string AciCache uses as a cache key.
	 */
	private final ArrayList parameters = new ArrayList();
	private ArrayList userSecurityTypes = new ArrayList();
	private String httpMethod = HTTP_METHOD_POST;
	
	/**
	 * Create an empty ACIAction.
	 */
	public AciAction() {
	}
	/**
	 * Create an ACIAction for the given action.
	 */
	public AciAction(String action) {
		// Any action that fails StringUtils.strValid is rejected here, not only null.
		if (StringUtils.strValid(action))
		{
			this.action = action;
		}
		else
		{
			throw new IllegalArgumentException ("Name must not be null");
		}
	}
	/**
	 * Set the action to be used.
	 * @param action The action to be used.
	 */
	public void setAction(String action) {
		// Unlike the constructor, an invalid action is ignored silently and the previous action is
		// kept.
		if (StringUtils.strValid(action))
		{
			this.action = action;
		}
	}
	/**
	 * Get the action.
	 * @return The action.
	 */
	public String getAction() {
		return this.action;
	}
	/**
	 * Set the parameters to be used on the ACIAction.
	 * @param actionParameters List containing ActionParameter objects
	 */
	public void setParameters(List actionParameters) {
		if (actionParameters != null)
		{
			ActionParameter actionParam;
			Iterator itActionParameters = actionParameters.iterator();
			while (itActionParameters.hasNext())
			{
				actionParam = (ActionParameter) itActionParameters.next();
				setParameter(actionParam);
			}
		}
	}
	/**
	 * Set an ActionParameter to be used on the ACIAction.
	 * @param actionParameter The ActionParameter to be used.
	 */
	public void setParameter(ActionParameter actionParameter) {
		if (actionParameter != null)
		{
			// If the parameter already exists, remove it before adding a new one
			this.parameters.remove(actionParameter);
			// Stores a new ActionParameter built from the argument, not the caller's instance.
			this.parameters.add(new ActionParameter(actionParameter));
		}
	}

	/**
	 * Set the security types used to build the security info string
	 * @param securityTypes list of SecurityType objects
	 */
	public void setUserSecurityInfo(ArrayList securityTypes) {
		if (securityTypes != null) {
			// Keeps the caller's list itself, so later addUserSecurityInfo calls append to that
			// same list.
			this.userSecurityTypes = securityTypes;
		}
	}
	/**
	 * Add a SecurityType to the ACIAction
	 * @param securityInfo SecurityType object to add
	 */
	public void addUserSecurityInfo(SecurityType securityInfo) {
		if (securityInfo != null) {
			this.userSecurityTypes.add(securityInfo);
		}
	}
	/**
	 * Use the post method for this action.
	 */
	public void usePostHTTPMethod() {
		this.httpMethod = HTTP_METHOD_POST;
	}
	/**
	 * Use the get method for this action.
	 */
	public void useGetHTTPMethod() {
		this.httpMethod = HTTP_METHOD_GET;
	}

	/**
	 * GET puts the parameters in the query string. POST leaves them out here because getHTTPBody
	 * supplies them. Each parameter starts with "&", so action "Query" with text=cat gives
	 * "/?action=Query&text=cat".
	 */
	public String getURL(String characterEncoding) {
		final StringBuffer url = new StringBuffer(512);
		if (HTTP_METHOD_GET.equals(this.httpMethod)) {
			url.append("/?action=").append(this.action).append(assembleParameters(characterEncoding));
		}
		else {
			url.append("/action=").append(this.action);
		}
		return url.toString();
	}
	
	public String getHTTPBody(String characterEncoding) {
		// With GET the parameters are already in the URL, so the body is empty.
		return this.httpMethod.equals(HTTP_METHOD_POST) ? assembleParameters(characterEncoding) : "";
	}

	/**
	 * Returns the first parameter whose name matches case-sensitively. It returns "" rather than
	 * null when the name is invalid or not found.
	 */
	protected String getParameterValue(String paramName) {
		String sParamValue = "";
		if (StringUtils.strValid(paramName)) {
			Iterator itParameters = this.parameters.iterator();
			while (itParameters.hasNext()) {
				ActionParameter actionParam = (ActionParameter) itParameters
						.next();
				if (actionParam.getName().equals(paramName)) {
					sParamValue = actionParam.getValue();
					break;
				}
			}
		}
		return sParamValue;
	}
	/**
	 * Returns a string description of the HTTP method being used.
	 * @return "GET" or "POST".
	 */
	public String getHTTPMethod() {
		return this.httpMethod;
	}

	/**
	 * Returns the live list, so changes made through it affect this action.
	 */
	public ArrayList getParameters()
	{
		return parameters;
	}
	/**
	 * Null entries are skipped and names are lowercased. No parameters gives "", so the action
	 * name ends the URL.
	 */
	protected String assembleParameters(String encoding) {
		StringBuffer sbParameters = new StringBuffer(256);
		Iterator itParameters = this.parameters.iterator();
		while (itParameters.hasNext()) {
			ActionParameter param = (ActionParameter) itParameters.next();
			if (param != null) {
				if (param.isURLEncoding()) {
					sbParameters.append(PARAMETER_SEPARATOR)
							.append(
									HTTPUtils.URLEncode(param.getName()
											.toLowerCase(), encoding))
							.append(PARAMETER_NAME_VALUE_SEPARATOR).append(
									HTTPUtils.URLEncode(param.getValue(),
											encoding));
				} else {
					sbParameters.append(PARAMETER_SEPARATOR).append(
							param.getName().toLowerCase())
							.append(PARAMETER_NAME_VALUE_SEPARATOR).append(
									param.getValue());
				}
			}
		}
		return sbParameters.toString();
	}
	
	/**
	 * Builds a security info string given all the added SecurityTypes and the given
	 * encryption details, then adds the output string to this actions parameters
	 * list.
	 * @param encryptionDetails encryption details to use to encrypt this string
	 * @return the encrypted security info string, or "" if none was built
	 * @throws UnsupportedEncodingException
	 * @throws EncryptionException
	 */
	String buildSecurityInfoString(EncryptionDetails encryptionDetails)	throws UnsupportedEncodingException, EncryptionException {
		String securityInfo = "";
		
		if (!this.userSecurityTypes.isEmpty() && encryptionDetails != null) {
			ConfigFile configFile = new ConfigFile();
			int repositoryCount = 0;
			Iterator securityTypes = this.userSecurityTypes.iterator();
			SecurityType securityType;
			String sRepositoryName;
			String sFieldName;
			Iterator securityFieldNames;
			while (securityTypes.hasNext()) {				
				securityType = (SecurityType) securityTypes.next();
				sRepositoryName = securityType.getRepositoryName();
				// Repositories are keyed by index. Two security types give keys "0" and "1",
				// followed by Number=2 below.
				configFile.setString(SECURITY_SECTION, String.valueOf(repositoryCount++), sRepositoryName);
				securityFieldNames = securityType.getSecurityFieldNames().iterator();
				while (securityFieldNames.hasNext()) {
					sFieldName = (String) securityFieldNames.next();
					// Field entries go in a section named after the repository. A missing field
					// value is written as "".
					configFile.setString(sRepositoryName, sFieldName, securityType.getSecurityFieldValue(sFieldName, ""));
				}
			}
			configFile.setString(SECURITY_SECTION, REPOSITORY_COUNT_PARAM, String.valueOf(repositoryCount));
			configFile.setString(SECURITY_SECTION, CLIENT_ID_PARAM, CLIENT_ID_VALUE);
			configFile.setString(SECURITY_SECTION, CLIENT_VERSION_PARAM, CLIENT_VERSION_VALUE);
		
			// security string is only encrypted for BTEA encryption details
			if (encryptionDetails instanceof BTEAEncryptionDetails) {
				BTEAEncryptionDetails bteaEncryptionDetails = (BTEAEncryptionDetails) encryptionDetails;
				// For any other EncryptionDetails type, securityInfo stays "". The SecurityInfo
				// parameter below is then set with an empty value.
				securityInfo = BTEAEncrypt.encrypt(configFile.toString(), bteaEncryptionDetails);
			}

			// setParameter removes an equal parameter before adding, so a second build replaces
			// rather than duplicates.
			setParameter(new ActionParameter("SecurityInfo", securityInfo));
		}
		return securityInfo;
	}

	public String toString() {
		// Always uses the GET form, whatever the HTTP method is. AciCache uses the
		// encoding-specific overload as part of its cache key.
		return this.toString("utf-8");
	}
	public String toString(String characterEncoding) {
		StringBuffer sbAction = new StringBuffer(256);
		sbAction.append("/?action=").append(this.action).append(assembleParameters(characterEncoding));
		return sbAction.toString();
	}
	public String toHTMLString() {
		StringBuffer sbAction = new StringBuffer(256);
		sbAction.append("/?action=").append("<strong>").append(this.action).append("</strong>").append(assembleParameters("UTF-8"));
		return sbAction.toString();
	}
}
