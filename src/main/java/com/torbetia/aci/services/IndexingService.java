/*
 * Sends indexing commands to an Indexing Engine over HTTP and returns the queue id the engine
 * reports. Each public dre* method passes an action name, a parameter list and optional body data
 * to executeCommand: no data sends a GET, data sends a POST. The path, query string and host
 * details are rebuilt for every call, so changes made through the host, port, protocol and proxy
 * setters apply to the next command. One pooled HttpClient is created in the constructor and
 * shared by all commands; the encoding and timeout setters write into that client rather than
 * replacing it.
 */
package com.torbetia.aci.services;

import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.exceptions.IDOLException;
import com.torbetia.aci.exceptions.IndexingException;
import com.torbetia.utilities.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of IndexingFunctionality. This can be used to index data via an Indexing Engine.
 */
public class IndexingService implements IndexingFunctionality {

    private final Log log = LogFactory.getLog(IndexingService.class);

    /**
     * The protocol constants
     */
    public static final String HTTP = "http";

    public static final String HTTPS = "https";

    /**
     * Indexing Engine protocol
     */
    private String indexProtocol = HTTP;

    /**
     * Indexing Engine host
     */
    private String indexHost;

    /**
     * Port to connect to Indexing Engine
     */
    private int indexPort;

    /**
     * The encoding that the Indexing Engine expects
     */
    private String indexEncoding = "UTF-8";

    /**
     * The timeout period for this indexing service. A 60 second timeout period will be assumed unless otherwise
     * specified.
     */
    private int indexTimeout = 60000;

    /**
     * The proxy host
     */
    private String proxyHost;

    /**
     * The proxy port
     */
    private int proxyPort;

    /**
     * The HTTP Client used to send indexing commands
     */
    private HttpClient httpClient;

    /**
     * DOTALL lets the match span line breaks, and the greedy leading .* makes group 1 the digits
     * after the last '=' that is followed by a digit; for "A=1 INDEXID=42\n" the group is "42".
     */
    private final Pattern pattern = Pattern.compile(".*=(\\d+).*", Pattern.DOTALL);

    /**
     * Uses plain http; the protocol can be changed later with setIndexProtocol.
     */
    public IndexingService(final String indexHost, final int indexPort) {
        this(HTTP, indexHost, indexPort);
    }

    public IndexingService(final String indexProtocol, final String indexHost, final int indexPort) {
        super();

        // The case-insensitive check accepts "HTTP" or "https", and the value is stored in lower
        // case, the form the protocol lookup knows.
        if (!HTTP.equalsIgnoreCase(indexProtocol) && !HTTPS.equalsIgnoreCase(indexProtocol)) {
            // A null protocol fails both checks and also ends up here.
            throw new IllegalArgumentException("The protocol must be either HTTP or HTTPS.");
        }

        // A fixed locale keeps the lower-casing the same on every system; under some locales the
        // default mapping of 'I' would not give "https".
        this.indexProtocol = indexProtocol.toLowerCase(Locale.ENGLISH);
        this.indexHost = indexHost;
        this.indexPort = indexPort;

        // Field initializers run before this body, so the client is built with the 60000 ms
        // timeout and UTF-8 unless a setter changes them later.
        httpClient = createHttpClient();
    }

    private HttpClient createHttpClient() {
        log.trace("createHttpClient() called...");

        // httpclient, using a pooled connection manager
        final HttpConnectionManagerParams connectionManagerParams = new HttpConnectionManagerParams();
        // The same value limits both connecting and waiting for data on an open socket.
        connectionManagerParams.setConnectionTimeout(indexTimeout);
        connectionManagerParams.setSoTimeout(indexTimeout);
        connectionManagerParams.setTcpNoDelay(true);

        final HttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
        connectionManager.setParams(connectionManagerParams);

        final HttpClientParams clientParams = new HttpClientParams();
        // A command waits at most 10 seconds for a free pooled connection.
        clientParams.setConnectionManagerTimeout(10000);
        // setting client charset encoding here to support setIndexEncoding()
        clientParams.setContentCharset(indexEncoding);

        return new HttpClient(clientParams, connectionManager);
    }

    /**
     * The returned number is the id parsed from the engine's reply, not a document count.
     */
    public long dreAdd(String data, List params) throws IndexingException {
        return executeCommand("DREADDDATA", params, data);
    }

    public long dreDelete(List params) throws IndexingException {
        return executeCommand("DREDELETEREF", params, null);
    }

    public long dreReplace(String data, List params) throws IndexingException {
        return executeCommand("DREREPLACE", params, data);
    }

    public long dreChangeMeta(List params) throws IndexingException {
        return executeCommand("DRECHANGEMETA", params, null);
    }

    public long dreCreateDbase(List params) throws IndexingException {
        return executeCommand("DRECREATEDBASE", params, null);
    }

    public long dreDelDbase(List params) throws IndexingException {
        return executeCommand("DREDELDBASE", params, null);
    }

    public long dreDeleteDoc(List params) throws IndexingException {
        return executeCommand("DREDELETEDOC", params, null);
    }

    public long dreExpire(List params) throws IndexingException {
        return executeCommand("DREEXPIRE", params, null);
    }

    public long dreExportIdx(List params) throws IndexingException {
        return executeCommand("DREEXPORTIDX", params, null);
    }

    public long dreExportXml(List params) throws IndexingException {
        return executeCommand("DREEXPORTXML", params, null);
    }

    public long dreRemoveDbase(List params) throws IndexingException {
        return executeCommand("DREREMOVEDBASE", params, null);
    }

    public long dreUndeleteDoc(List params) throws IndexingException {
        return executeCommand("DREUNDELETEDOC", params, null);
    }

    public long dreSync(List params) throws IndexingException {
        return executeCommand("DRESYNC", params, null);
    }

    /**
     * Only executeCommand calls this, and only with non-null data.
     */
    private HttpMethod createPostMethod(String data) throws UnsupportedEncodingException {
        log.trace("createPostMethod() called...");
        // Data that already contains the end marker is sent unchanged; this includes a body ending
        // in #DREENDDATAREFERENCE, because that text contains #DREENDDATA.
        if (data.indexOf("#DREENDDATA") == -1){
            data = new StringBuffer().append(data).append("\n#DREENDDATANOOP\n\n").toString();
        }
        final PostMethod method = new PostMethod();

        // The body is encoded in the index encoding with content type text/plain.
        method.setRequestEntity(new StringRequestEntity(data, "text/plain", indexEncoding));
        // Path and query string are set by the caller afterwards.
        return method;
    }

    /**
     * An empty list gives an empty query string.
     */
    private String assembleParameters(final List params) {
        // assemble the parameters
        StringBuffer parameters = new StringBuffer(256);

        for (Iterator iter = params.iterator(); iter.hasNext();) {
            // Each element is joined by its toString(); for elements rendering as
            // "&DREdbname=News" and "&docs=a" the result is "DREdbname=News&docs=a".
            parameters.append(iter.next().toString());
        }
        // The first character is removed whatever it is, so every element's text is taken to start
        // with a '&' separator.
        if (parameters.length() != 0) {
            // delete leading '&'
            parameters = parameters.deleteCharAt(0);
        }

        return parameters.toString();
    }

    /**
     * Reads the current host, port, protocol and proxy fields on every call.
     */
    private HostConfiguration buildServerDetails() {
        final HostConfiguration hostConfiguration = new HostConfiguration();

        hostConfiguration.setHost(indexHost, indexPort, indexProtocol);

        // The proxy port is only used when a proxy host is set, so the default port of 0 has no
        // effect on its own.
        if (StringUtils.strValid(proxyHost)) {
            hostConfiguration.setProxy(proxyHost, proxyPort);
        }

        return hostConfiguration;
    }

    /**
     * Returns the engine's queue id, or throws IndexingException for an I/O failure or a reply
     * without a readable id.
     */
    private long executeCommand(String actionCommand, List params, String data) throws IndexingException {
        log.trace("executeCommand() called...");

        try {
            final HttpMethod method;

            // Setup the appropriate method
            if (data == null) {
                method = new GetMethod();
            } else {
                // An encoding Java does not support raises UnsupportedEncodingException here,
                // which the IOException handler below also catches.
                method = createPostMethod(data);
            }

            // For example "DREDELETEREF" becomes the path "/DREDELETEREF".
            method.setPath(new StringBuffer().append('/').append(actionCommand).toString());
            method.setQueryString(assembleParameters(params));

            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer().append("Executing a ").append(actionCommand).append(" index command...").toString());
            }

            // The HTTP status is only logged; success is judged by the body below, so an error
            // page containing INDEXID and a number would still be read as success.
            final int status = httpClient.executeMethod(buildServerDetails(), method);

            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer().append("Successfully executed the index command, HTTP status - ").append(status).append("...").toString());
            }

            final String response = method.getResponseBodyAsString();

            // A reply without INDEXID is treated as an engine error, and its trimmed text becomes
            // the exception message.
            if (response.indexOf("INDEXID") == -1) {
                throw new IndexingException(response.trim());
            } else {
                final Matcher matcher = pattern.matcher(response);

                if (matcher.matches()) {
                    // For the body "INDEXID=42\n" this returns 42.
                    return StringUtils.atol(matcher.group(1), -1);
                } else {
                    throw new IndexingException(new StringBuffer().append("Unable to get index queue id from response: [").append(response).append(']').toString());
                }
            }
        } catch (IOException ioe) {
            log.error("IOException caught while trying to execute the command", ioe);
            // The cause is logged and kept inside the thrown exception.
            throw new IndexingException("Unable to execute the Index command", ioe);
        }
    }

    /**
     * Only the host is taken from the details; the protocol is http.
     */
    public IndexingService(final AciConnectionDetails idolDetails, final int indexPort) {
        this(idolDetails.getHost(), indexPort);
    }

    /**
     * The queue id is discarded, and indexing errors are rethrown as IDOLException.
     */
    public void dreAdd(final String data, final String languageType) throws IDOLException {
        try {
            ArrayList alist = new ArrayList();
            alist.add(new ActionParameter("languageType", languageType));
            dreAdd(data, alist);
        } catch (IndexingException ie) {
            throw new IDOLException(ie);
        }
    }

    public void dreDelete(final String uid) throws IDOLException {
        // Always throws without contacting the engine; callers must pass a parameter list to
        // dreDelete(List) instead.
        throw new IDOLException("This method has been deprecated, please use dreDelete(List) instead.");
    }

    /**
     * Sends the data with no extra parameters.
     */
    public void dreReplace(final String data) throws IDOLException {
        try {
            dreReplace(data, new ArrayList());
        } catch (IndexingException ie) {
            throw new IDOLException(ie);
        }
    }

    public String getIndexHost() {
        return indexHost;
    }

    public void setIndexHost(String indexHost) {
        this.indexHost = indexHost;
    }

    public int getIndexPort() {
        return indexPort;
    }

    public void setIndexPort(final int indexPort) {
        this.indexPort = indexPort;
    }

    public String getIndexEncoding() {
        return indexEncoding;
    }

    /**
     * A null or empty encoding is rejected before any state changes. A valid one becomes the
     * charset of the client's params, which keep their other settings.
     */
    public void setIndexEncoding(String indexEncoding) {
        if (!StringUtils.strValid(indexEncoding)) {
            throw new IllegalArgumentException("The indexEncoding must not be null or empty.");
        } else {
            this.indexEncoding = indexEncoding;

            // Only the charset changes, so the client's other params keep the values set in
            // createHttpClient.
            httpClient.getParams().setContentCharset(indexEncoding);
        }
    }

    public int getIndexTimeout() {
        return indexTimeout;
    }

    /**
     * The new value is stored before it is applied, and later commands on the same client use it.
     */
    public void setIndexTimeout(final int indexTimeout) {
        this.indexTimeout = indexTimeout;

        final HttpConnectionManagerParams connectionManagerParams = new HttpConnectionManagerParams();
        connectionManagerParams.setConnectionTimeout(indexTimeout);
        connectionManagerParams.setSoTimeout(indexTimeout);

        // The params object set here holds only the two timeouts.
        httpClient.getHttpConnectionManager().setParams(connectionManagerParams);
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getIndexProtocol() {
        return indexProtocol;
    }

    /**
     * The value takes effect on the next command, because buildServerDetails reads it each time;
     * null or any other protocol is rejected and the current value is kept.
     */
    public void setIndexProtocol(final String indexProtocol) {
        if (HTTP.equalsIgnoreCase(indexProtocol) || HTTPS.equalsIgnoreCase(indexProtocol)) {
            this.indexProtocol = indexProtocol.toLowerCase(Locale.ENGLISH);
        } else {
            throw new IllegalArgumentException("Unsupported protocol, use either http or https.");
        }
    }

}
