package com.torbetia.aci.transport;

import com.torbetia.aci.AciAction;
import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.ActionParameter;

import java.io.IOException;
import java.util.Iterator;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every call to executeAciAction builds a new HttpClient and connection manager, so no connection
 * or client state is shared between requests.
 */
public class AciTransportHttpClientImpl implements AciTransport {
  private final Log log = LogFactory.getLog(AciTransportHttpClientImpl.class);

  private AciConnectionDetails connectionDetails;

  /**
   * This method generates and populates an HttpMethod instance based on the
   * AciAction that has been passed in.
   *
   * @param aciAction
   *   The AciAction object that holds the parameters which to build our
   *   HttpMethod from.
   * @return
   *   The HttpMethod instance that has been created.
   */
  private HttpMethod createGetMethod(AciAction aciAction) {
    log.trace("createGetMethod() called...");

    GetMethod getMethod = new GetMethod();

    if(log.isDebugEnabled()) {
      log.debug("Created GetMethod, adding parameters...");
    }

    // The name/value pairs are encoded into the URL query string, with "action" first, in the
    // connection's character encoding.
    getMethod.setQueryString(EncodingUtil.formUrlEncode(convertParameters(aciAction), connectionDetails.getCharacterEncoding()));

    return getMethod;
  }

  /**
   * This method generates and populates an HttpMethod instance based on the
   * AciAction that has been passed in as a Request Body.
   *
   * @param aciAction
   *   The AciAction object that holds the parameters which to build our
   *   HttpMethod from.
   * @return
   *   The HttpMethod instance that has been created.
   */
  private HttpMethod createPostMethod(AciAction aciAction) {
    log.trace("createPostMethod() called...");

    PostMethod postMethod = new PostMethod();

    if(log.isDebugEnabled()) {
      log.debug("Created PostMethod, adding parameters...");
    }

    // The same pairs are sent form-encoded in the request body instead of the URL.
    postMethod.setRequestBody(convertParameters(aciAction));

    return postMethod;
  }

  /**
   * This method is responsible for converting between the aci_core
   * AciParameter ArrayList and the NameValuePair array required by the
   * Jakarta HTTPClient framework.
   *
   * @param aciAction
   *   An AciAction object that contains ActionParameter's to convert.
   * @return
   *   The converted NameValueParameters
   */
  private NameValuePair[] convertParameters(AciAction aciAction) {
    // The array holds one extra slot for the action entry, so three parameters give a length of 4;
    // the logged count includes it.
    log.trace("convertParameters() called...");
    // Get the parameter list from the AciAction object.
    NameValuePair[] nValuePairs = new NameValuePair[aciAction.getParameters().size() + 1];
    if(log.isDebugEnabled()) {
      log.debug("Converting " + nValuePairs.length + " parameters...");
    }

    // i is the next free slot. The action name takes slot 0 so it comes before every other
    // parameter.
    int i = 0;

    // Firstly populate the array with the ACTION parameter which is not included
    // in the AciParameter collection.
    nValuePairs[i++] = new NameValuePair("action", aciAction.getAction());

    // Now we need to walk the AciParameter collection and populate the array
    // with out parameters.
    for (Iterator iterator = aciAction.getParameters().iterator(); iterator.hasNext();) {
      // Get the ActionParameter out for processing.
      ActionParameter actionParameter = (ActionParameter)iterator.next();

      // Map the parameter name and value to a NameValuePair object.
      nValuePairs[i++] = new NameValuePair(actionParameter.getName(), actionParameter.getValue());
    }

    return nValuePairs;
  }

  /**
   * This method generates a valid HostConfiguration object based on the
   * AciConnectionDetails object that has been set-up.
   *
   * @return
   *   The HostConfiguration instance that has been created.
   */
  private HostConfiguration convertServerDetails() {
    log.trace("convertServerDetails() called...");

    HostConfiguration hostConfiguration = new HostConfiguration();
    // Host, port and protocol all come from the connection details. The proxy, when enabled, is
    // set on this same configuration.
    hostConfiguration.setHost(connectionDetails.getHost(), connectionDetails.getPort(), connectionDetails.getProtocol());

    // Are we connected via a proxy server?
    if(connectionDetails.isUsingProxy()) {
      hostConfiguration.setProxy(connectionDetails.getProxyHost(), connectionDetails.getProxyPort());
    }

    return hostConfiguration;
  }

  /**
   * Generates the HttpClient object that will be used to connect to the
   * remote ACI server and execute AciAction's
   *
   * @return
   *   The HttpClient object that has been created.
   */
  private HttpClient createHttpClient() {
    log.trace("createHttpClient() called...");

    // To ensure that only a single Client is being run per server,
    // we use the SimpleHttpConnectionManager to control this access.
    HttpConnectionManagerParams httpConnectionParams = new HttpConnectionManagerParams();
    // One value serves as both the connect timeout and the socket read timeout, in milliseconds;
    // in HttpClient 0 means wait forever.
    httpConnectionParams.setConnectionTimeout(connectionDetails.getTimeout());
    httpConnectionParams.setSoTimeout(connectionDetails.getTimeout());
    // Disables Nagle's algorithm so small requests are sent at once.
    httpConnectionParams.setTcpNoDelay(true);
    // true closes the connection after every request instead of keeping it alive.
    SimpleHttpConnectionManager connectionManager = new SimpleHttpConnectionManager(true);
    connectionManager.setParams(httpConnectionParams);

    HttpClientParams clientParams = new HttpClientParams();

    // By default, even if no Character Encoding is returned by
    // the server, we will default to that specified in AciConnectionDetails
    clientParams.setContentCharset(connectionDetails.getCharacterEncoding());

    // Finally return the Client itself.
    // We don't bother caching the HttpClient object, as the
    // SimpleHttpConnectionManager will ensureACI does not become overloaded.
    return new HttpClient(clientParams, connectionManager);
  }

  /**
   * Constructor for the AciTransportHttpClientImpl
   */
  public AciTransportHttpClientImpl() {}

  /**
   * Returns the connection details that this transport will use
   * when executing commands.  Instance returned should not be modified.
   *
   * @return An AciConnectionDetails object that details the location of the ACI server.
   * @see AciTransportHttpClientImpl#setConnectionDetails(AciConnectionDetails)
   */
  public AciConnectionDetails getConnectionDetails() {
    return this.connectionDetails;
  }

  /**
   * Sets the connection details that this transport will use when executing commands.
   *
   * @param connDetails
   *   The AciConnectionDetails that will be used for connecting to the ACI server.
   * @see AciTransportHttpClientImpl#getConnectionDetails()
   */
  public void setConnectionDetails(AciConnectionDetails connDetails) {
    this.connectionDetails = connDetails;
  }

  /**
   * Main method that is used to initiate the execution of the specified AciAction.
   *
   * @param aciAction
   *   An object that represents the ACI action to execute.
   *
   * @return A String containing the output of that action.
   *
   * @throws AciTransportException
   */
  public String executeAciAction(AciAction aciAction) throws AciTransportException {
    log.trace("executeAciAction() called...");

    // Checked before any method is built. This unchecked exception is not wrapped in
    // AciTransportException.
    if(connectionDetails == null) {
      throw new IllegalStateException("You must set the AciConnectionDetails before executing an AciAction.");
    }

    HttpMethod httpMethod;
    String responseBody;
    int statusCode;

    // Any value other than exactly "GET", including null or "get", sends a POST.
    if("GET".equals(aciAction.getHTTPMethod())) {
      // Create a GetMethod to send to the server.
      httpMethod = createGetMethod(aciAction);
    } else {
      httpMethod = createPostMethod(aciAction);
    }

    // Set-up the error handler which will be used.
    httpMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
      new DefaultHttpMethodRetryHandler(connectionDetails.getRetries(), false));

    // The retry handler set above retries up to getRetries() times on recoverable I/O errors;
    // false means a request whose body was already sent is not retried.
    try {
      if(log.isDebugEnabled()) {
        log.debug("Executing action on " + connectionDetails.getHost() + ':' + connectionDetails.getPort() + "...");
      }

      // The status code is only logged. Error statuses do not throw; their body is returned like
      // any other.
      statusCode = createHttpClient().executeMethod(convertServerDetails(), httpMethod);

      if(log.isDebugEnabled()) {
        log.debug("Executed method and got status code - " + statusCode);
      }

      // Must be read before releaseConnection in the finally block releases the response. It is
      // decoded with the response charset, or with the content charset set in createHttpClient.
      responseBody = httpMethod.getResponseBodyAsString();
    } catch (HttpException he) {
      throw new AciTransportException("A HTTP protocol Exception has been caught while trying to execute the ACI request.", he);
    } catch (IOException ioe) {
      throw new AciTransportException("An IOException has been caught while trying to execute the ACI request.", ioe);
    } finally {
      // Runs on success and on failure, so the connection is always released.
      httpMethod.releaseConnection();
    }

    return responseBody;
  }
}
