package com.torbetia.utilities;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A HTTP URL Connection class that provides only a minimum set of required
 * functionality, namely, being able to open a connection to a URL and retrieve
 * the input stream, and optionally the output stream, from it.
 */
public class AutnHttpURLConnection {
    
    // constants
    public static final String HTTP_METHOD_GET = "GET";
    public static final String HTTP_METHOD_POST = "POST";
    public static final String HTTP_VERSION_10 = "HTTP/1.0";
    public static final String HTTP_VERSION_11 = "HTTP/1.1";
    
    public static final String HEADER_NAME_HOST = "Host";
    
    // class variables
    protected static final char CR = '\r';
    protected static final char LF = '\n';
    
    // member variables
    protected Socket socket = null;
    protected URL url = null;
    protected String proxyHost = null;
    protected int proxyPort = 0;
    
    protected InputStream is = null;
    protected OutputStream os = null;
    
    /**
     * Requests default to GET over HTTP/1.0 until the setters change them before connecting.
     */
    protected String sMethod = HTTP_METHOD_GET;
    protected String sVersion = HTTP_VERSION_10;
    
    protected String sBody = null;
    
    protected String sendEncoding = null;
    protected String recvEncoding = null;
    
    /**
     * headerNames and headerValues are parallel lists: entry i of one pairs with entry i of the
     * other, so every add or remove must touch both at the same index.
     */
    protected List headerNames = new ArrayList();
    protected List headerValues = new ArrayList();
    
    protected int nTimeout = 0;
    
    /**
     * Once connected, the setters for method, version, timeout, body and headers silently do
     * nothing until disconnect.
     */
    protected boolean bConnected = false;
    protected boolean bTimeoutSet = false;
    
    protected boolean slackHTTP = false;
    
    private static final String FORWARD_SLASH = "/";
    private static final String SPACE = " ";
    private static final String COLON = ":";
    private static final String COLON_SPACE = COLON + SPACE;
    
    /**
	 * Constructor for an HTTP connection to a resource.
	 * 
	 * @param url
	 *            java.net.URL: the URL resource for connection.
	 */
    public AutnHttpURLConnection(URL url) throws MalformedURLException {
        // Make sure that the URL is HTTP only, since this class may not be
        // used for anything else.
        if (!"http".equalsIgnoreCase(url.getProtocol())) {
            // The check is an exact, case-insensitive match on "http", so any other scheme is
            // rejected here, before any field is set.
            throw new MalformedURLException("AutnHttpURLConnection can only be used with HTTP");
        }
        this.url = url;
    }
    
    /**
     * Constructor that takes the URL as String.
     * 
     * @param sURL
     *            URL: the URL to be opened
     */
    public AutnHttpURLConnection(String sURL) throws MalformedURLException {
        this(new URL(sURL));
    }
    
    /**
     * Constructor that takes the parts of a URL as component parts.
     * 
     * @param host
     *            String: the name of the host.
     * @param port
     *            int: the port number of the connection (default is 80).
     * @param file
     *            String: the path and file part of the target URL.
     */
    public AutnHttpURLConnection(String host, int port, String file) throws MalformedURLException {
        // With port -1 the URL has no explicit port, and connect then falls back to port 80.
        this(new URL("http", host, port, file));
    }
    
    /**
     * Set the HTTP proxy host for this connection.
	 * 
	 * @param proxyHost
	 *            String: the host of the proxy. If none is required, pass null.
	 */
    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }
    
    /**
     * Get the HTTP proxy host for this connection.
	 * 
	 * @return proxyHost String : the host of the proxy, or null if none is set.
	 */
    public String getProxyHost() {
        return proxyHost;
    }
    
    /**
     * Check If we are using proxy or not.
     * 
     * @return true if a proxy host has been set
     */
    public boolean isUsingProxy() {
        // A proxy is used only when the host string passes StringUtils.strValid; the proxy port
        // alone has no effect.
        return StringUtils.strValid(getProxyHost());
    }
    
    /**
     * Set the HTTP proxy port number.
     * 
     * @param proxyPort
     *            int: the TCP/IP port number of the proxy server.
     */
    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }
    
    /**
     * Get the HTTP proxy port number.
     * 
     * @return int: the TCP/IP port number of the proxy server.
     */
    public int getProxyPort() {
        return proxyPort;
    }
    
    /**
     * Indicates whether or not we should allow HTTP messages that are simply
     * terminated with LFLF rather than CRLFCRLF.
     */
    public void allowSlackHTTP() {
        slackHTTP = true;
    }
    
    /**
     * Returns the input stream of the connection. If no connection has been
     * made, null is returned.
     * 
     * @return InputStream: the input stream of data from the server.
     */
    public InputStream getInputStream() {
        return is;
    }
    
    /**
     * Returns the OutputStream of the connection. If no connection has been
     * made, the method returns null.
     * 
     * @return OutputStream: the output stream of the connection.
     */
    public OutputStream getOutputStream() {
        return os;
    }
    
    /**
     * Set the HTTP method as a String, separated by spaces as would appear in
     * the header.
     * 
     * @param method
     *            String: the HTTP method to use in the request.
     *            <p>
     *            Note: This is a String rather than an enumeration so as to
     *            provide for request types that this class will not ever
     *            support
     */
    public void setRequestMethod(String method) {
        // Method can only change if we are NOT connected
        if (!bConnected && StringUtils.strValid(method)) {
            // The name is upper-cased before the check, so "post" is accepted as POST. A null or
            // invalid name, or any call while connected, is ignored rather than rejected.
            final String upperCaseMethod = method.toUpperCase(Locale.getDefault());
            if ((HTTP_METHOD_POST.equals(upperCaseMethod)) || (HTTP_METHOD_GET.equals(upperCaseMethod))) {
                sMethod = upperCaseMethod;
            } else {
                throw new IllegalArgumentException("The " + upperCaseMethod + " HTTP method is not supported by AciHttpURLConnection use GET or POST.");
            }
        }
    }
    
    /**
     * Gets the method currently in use according to this AciHttpURLConnection's
     * state.
     * 
     * @return String: the method to use in the request.
     */
    public String getRequestMethod() {
        return sMethod;
    }
    
    /**
     * Sets the requested HTTP version for the connection.
     * <p>
     * The defined constants AciHttpURLConnection.HTTP_VERSION_10 and
     * AciHttpURLConnection.HTTP_VERSION_11 are recommended.
     * 
     * @param version
     *            String: the HTTP version to set.
     */
    public void setVersion(String version) {
        // Version can only change if we are NOT connected
        if (!bConnected && StringUtils.strValid(version)) {
            final String upperVersion = version.toUpperCase(Locale.getDefault());
            // As with the method, the value is upper-cased first, so "http/1.1" is stored as
            // HTTP/1.1.
            if (upperVersion.equals(HTTP_VERSION_10) || upperVersion.equals(HTTP_VERSION_11)) {
                sVersion = upperVersion;
            } else {
                throw new IllegalArgumentException("The HTTP version, " + version + ", is not supported by AciHttpURLConnection use " + HTTP_VERSION_10
                        + " or " + HTTP_VERSION_11 + ".");
            }
        }
    }
    
    /**
     * Sets the send and receive encodings for this connection.
     * 
     * @param sendEncoding
     *            String: the characterset to use for transmission to the
     *            receiver.
     * @param recvEncoding
     *            String: the characterset to use for receiving from the sender.
     */
    public void setEncoding(String sendEncoding, String recvEncoding) {
        // these can always be set
        this.sendEncoding = sendEncoding;
        this.recvEncoding = recvEncoding;
        // the body is sent in the new encoding, so its length is counted again
        if (sBody != null) {
            setHeader("Content-Length", bodyLength(sBody));
        }
    }

    /**
     * The body's length in bytes in the send encoding, else in the platform default charset.
     */
    private String bodyLength(String body) {
        return String.valueOf(StringUtils.strValid(sendEncoding) ? body.getBytes(Charset.forName(sendEncoding)).length
                : body.getBytes().length);
    }
    
    /**
     * Gets the HTTP version string that will be included in the header.
     * 
     * @return String: the HTTP version that will be included in the header.
     */
    public String getVersion() {
        return sVersion;
    }
    
    /**
     * Set the number of milliseconds for the connection to timeout.
     * 
     * @param timeout
     *            int: the number of milliseconds to set as the timeout value.
     */
    public void setTimeout(int timeout) {
        // Can only alter timer values while NOT connected
        if (!bConnected && timeout >= 0) {
            // Negative values are ignored. bTimeoutSet records that a value was chosen, even 0, so
            // connect applies it; 0 means reads never time out.
            nTimeout = timeout;
            bTimeoutSet = true;
        }
    }
    
    /**
     * Get the present timeout value, in milliseconds, that will/does occur.
     * 
     * @return int: the timeout value.
     */
    public int getTimeout() {
        return nTimeout;
    }
    
    /**
     * Sets the body for the HTTP request--only usable with a POST method.
     * Automatically sets the header values for Content-Type and Content-Length.
     * 
     * @param body
     *            String: The body to set for the HTTP request.
     */
    public void setBody(String body) {
        // Allowed to set the body while NOT connected only if the
        // method is POST
        if (!bConnected && sMethod.equals(HTTP_METHOD_POST)) {
            // The body is accepted only while the method is POST, so setRequestMethod("POST") must
            // come first. A null body also drops the two headers this method adds.
            if (body == null) {
                sBody = null;
                removeHeader("Content-Type");
                removeHeader("Content-Length");
            } else {
                sBody = body;
                setHeader("Content-Type", "text/html");
                // Content-Length is the byte count in the send encoding (else the platform default
                // charset), not the character count; for example, one accented character can be
                // two bytes in UTF-8.
                setHeader("Content-Length", bodyLength(body));
            }
        }
    }
    
    /**
     * Gets the body for the HTTP request--typically used with a POST method.
     * 
     * @return sBody String: gets the body that will be used in the HTTP request
     */
    public String getBody() {
        return sBody;
    }
    
    /**
     * A Convenience method to set the Content-Type of a message.
     * 
     * @param contentType
     *            String: valid MIME types for the content type can be found at
     *            http://www.iana.org.
     */
    public void setContentType(String contentType) {
        // Can only set content type for message if we are not connected
        setHeader("Content-Type", contentType);
    }
    
    /**
     * Set the header lines of the reply message (according to RFC 2616). For
     * each header name, there can be only one value for that header name. The
     * header name should not contain a ':' character, nor any intervening CRLF
     * characters-this corrupts message formating.
     * <p>
     * If there is already such a value for the specified name, it is replaced
     * with the new value.
     * 
     * @param sHeaderName
     *            String: the first token, or header name, in the header line
     * @param sHeaderValue
     *            String: the remainder of the header line that the header name
     *            corresponds to
     */
    public void setHeader(String sHeaderName, String sHeaderValue) {
        // Can only set header variables while NOT connected
        if (!bConnected && StringUtils.strValid(sHeaderName)) {
            // Remove the existing header of this name
            removeHeader(sHeaderName);
            // Add new header pair
            addHeader(sHeaderName, sHeaderValue);
        }
    }
    
    /**
     * Add the header lines of the reply message (according to RFC 2616). The
     * header name should not contain a ':' character, nor any intervening CRLF
     * characters-this corrupts message formating. As multiple values are
     * allowed for a single header name, each new value is appended to the list
     * of values.
     * 
     * @param sHeaderName
     *            String: the first token, or header name, in the header line
     * @param sHeaderValue
     *            String: the remainder of the header line that the header name
     *            corresponds to
     */
    public void addHeader(String sHeaderName, String sHeaderValue) {
        // Can only set header variables while NOT connected
        if (!bConnected && StringUtils.strValid(sHeaderName)) {
            // add new header pair to the end of the 2 lists
            headerNames.add(sHeaderName);
            // Duplicate names are kept, and they are written in insertion order.
            headerValues.add(sHeaderValue);
        }
    }
    
    /**
     * Returns the header value at the specified index in the header.
     * 
     * @param n
     *            int: index of the header to return.
     * @return String: the header value, null if not found.
     */
    public String getHeaderField(int n) {
        String sHeaderValue = null;
        
        // retrieve the header value found at the specified index in the header
        if (n >= 0 && n < headerValues.size()) {
            // Indexes follow insertion order. These are the request headers held by this object,
            // not headers read from the server.
            sHeaderValue = (String) headerValues.get(n);
        }
        return sHeaderValue;
    }
    
    /**
     * Returns the header value of the indicated field.
     * 
     * @param key
     *            String: the key of the header to return.
     * @return String: the header value, null if not found.
     */
    public String getHeaderField(String key) {
        String value = null;
        if (key != null) {
            // indexOf uses equals, so the lookup is case-sensitive and returns the first value
            // when a name was added more than once.
            int index = headerNames.indexOf(key);
            if (index != -1) {
                value = (String) headerValues.get(index);
            }
        }
        return value;
    }
    
    /**
     * Returns the key of the specified header field.
     * 
     * @return String: the key found at the specified index.
     */
    public String getHeaderFieldKey(int n) {
        String sHeaderKey = null;
        
        // retrieve the header name found at the specified index in the header
        if (n >= 0 && n < headerNames.size()) {
            sHeaderKey = (String) headerNames.get(n);
        }
        
        return sHeaderKey;
    }
    
    /**
     * Remove the first occurrence of the header of the given name, if present.
     * 
     * @param sHeaderName
     *            String: the header name to remove (if present)
     */
    private void removeHeader(String sHeaderName) {
        
        // Only remove headers while we are NOT connected
        if (!bConnected) {
            // Get first occurrence of found header name
            int nIndex = headerNames.indexOf(sHeaderName);
            
            // If found, remove that occurrence of the header.
            if (nIndex != -1) {
                // Only the first match is removed, so after several addHeader calls for one name,
                // setHeader replaces just one of them.
                headerNames.remove(nIndex);
                headerValues.remove(nIndex);
            }
        }
    }
    
    /**
     * Get the number of headers that have been created on this connection.
     * 
     * @return int: the number of headers on the connection.
     */
    public int getNumHeaders() {
        return headerNames.size();
    }
    
    /**
     * Get the HTTP response code for the connection.
     * 
     * @return int: the HTTP response code for the connection, -1 if not
     *         connected.
     */
    public int getResponseCode() {
        // Any open connection is closed first, so each call works on a fresh connection and leaves
        // nothing open when it returns.
        int code = -1; // value for no connection
        // Check if there is a previous connection, and disconnect first
        if (bConnected) {
            disconnect();
        }
        try {
            // Get the response for the first line. If it exists, get the code,
            // separated by spaces as prescribed by the HTTP specification.
            connect();
            sendRequest();
            String firstLine = readFirstLineFromResponseBuffer();
            if (firstLine != null) {
                final int firstWS = firstLine.indexOf(' ');
                if (firstWS != -1) {
                    final int secondWS = firstLine.indexOf(' ', firstWS + 1);
                    if (secondWS != -1) {
                        // Could still be a bad response
                        code = StringUtils.atoi(firstLine.substring(firstWS, secondWS).trim(), -1);
                    }
                }
            }
        } catch (IOException ioe) {
            // ignore the trace, this sometimes happens, but not much to do
        }
        // Make sure to disconnect before we leave.
        if (bConnected) {
            // Closing here means that getResponseCode and getResponseMessage each open their own
            // connection.
            disconnect();
        }
        return code;
    }
    
    /**
     * Gets the HTTP response message for the last request.
     * 
     * @return String: the HTTP response message for the last request or null if
     *         no message could be found.
     */
    public String getResponseMessage() {
        String message = null;
        
        // Check if there is a previous connection, and disconnect first
        if (bConnected) {
            disconnect();
        }
        try {
            // Get the response for the first line... if it exists, get the message,
            // separated by spaces as prescribed by the HTTP specification.
            connect();
            sendRequest();
            String sResBuff = readFirstLineFromResponseBuffer();
            if (sResBuff != null) {
                final int firstWS = sResBuff.indexOf(' ');
                if (firstWS != -1) {
                    final int secondWS = sResBuff.indexOf(' ', firstWS + 1);
                    if (secondWS != -1) {
                        // Could still be a bad response
                        message = sResBuff.substring(secondWS).trim();
                    }
                }
            }
        } catch (IOException ioe) {
            // ignore the trace, this sometimes happens, but not much to do
        }
        
        // Make sure to disconnect before we leave.
        if (bConnected) {
            disconnect();
        }
        return message;
    }
    
    /**
     *  Return the URL for this connection.
     * 
     *  @return URL or null if not defined
     */
    public URL getURL() {
        return url;
    }
    
    /**
     * connect - Creates a socket connection to the server.
     * 
     * @throws java.io.IOException
     */
    public void connect() throws IOException {
        
        // Only attempt to connect if there is no connection
        if (!bConnected) {
            // Attempt to open the socket.
            try {
                String sHost = null;
                int nPort = 0;
                
                // Create the socket as proxy or as direct based on proxySpecified.
                if (isUsingProxy()) {
                    // Use the specified proxy.
                    sHost = getProxyHost();
                    nPort = getProxyPort();
                } else {
                    // Use the target url
                    sHost = url.getHost();
                    // URL.getPort() is -1 when the URL names no port; the test below maps that,
                    // and an unset proxy port of 0, to 80.
                    nPort = url.getPort();
                }
                // If there is a valid port, then use it, elsewise go to default
                // port 80.
                nPort = (nPort < 1) ? 80 : nPort;
                
                // Connect.
                socket = new Socket(sHost, nPort);
            } catch (UnknownHostException uhe) {
                throw uhe;
            } catch (SecurityException se) {
                throw se;
            }
            
            // An UnknownHostException, a SecurityException and other IOExceptions reach the
            // caller, so past this point the socket is open.
            if (socket != null) {
                bConnected = true;
                
                // If user has previously set the timeout, set it
                if (bTimeoutSet) {
                    try {
                        // The timeout is set after the socket is created, so it limits reads, not
                        // the connect itself; a failure to set it is ignored.
                        socket.setSoTimeout(nTimeout);
                    } catch (SocketException soce) {
                    }
                }
                
                // Update input and output streams.
                is = socket.getInputStream();
                os = socket.getOutputStream();
            }
        }
    }
    
    /**
     * Sends the HTTP request to the server.
     */
    public void sendRequest() throws IOException {
        // If not connected, connect to the server.
        if (!bConnected) {
            connect();
        }
        
        // If we have a connection, then start the communication.
        if (os != null) {
            // A failed connect throws, so os is set once connected.
            BufferedWriter bWriter = null;
            // If there is a sending encoding use it to create the writer.
            if (StringUtils.strValid(sendEncoding)) {
                // An unsupported encoding name makes OutputStreamWriter throw
                // UnsupportedEncodingException, which is an IOException.
                bWriter = new BufferedWriter(new OutputStreamWriter(os, sendEncoding));
            } else {
                // Create the bWriter using the platform default encoding.
                bWriter = new BufferedWriter(new OutputStreamWriter(os));
            }
            
            // If we have a valid writer then use it.
            if (bWriter != null) {
                // The whole request is the toString() text. The writer is flushed, not closed,
                // because closing it would close the socket stream.
                bWriter.write(toString());
                bWriter.flush();
            }
        }
    }
    
    /**
     * Disconnect from the server.
     */
    public void disconnect() {
        // Only if connected do we disconnect.
        if (bConnected) {
            // Close the output stream.
            try {
                // If flush fails, close is still tried. Each field is nulled in finally and all
                // close errors are swallowed, so disconnect never throws.
                os.flush();
                os.close();
            } catch (IOException ioe) {
                try {
                    os.close();
                } catch (Exception e) {
                    // Do nothing here
                }
            } finally {
                os = null;
            }
            
            // Close the input stream.
            try {
                is.close();
            } catch (IOException ioe) {
                try {
                    is.close();
                } catch (Exception e) {
                    // Do nothing here
                }
            } finally {
                is = null;
            }
            
            // Close the socket.
            try {
                socket.close();
            } catch (IOException ioe) {
                try {
                    socket.close();
                } catch (Exception e) {
                    // Do nothing here
                }
            } finally {
                socket = null;
            }
            
            // Set the connected flag to false.
            bConnected = false;
        }
    }
    
    /**
     * Reads the first line of the response buffer from the input stream.
     * 
     * @return sRet String: the first line from the response buffer
     */
    private String readFirstLineFromResponseBuffer() {
        // Variables.
        String sRet = null;
        
        // If we are connected, read the first line from the input stream.
        if (bConnected) {
            try {
                // The reader decodes with the platform default charset, not recvEncoding, and may
                // read ahead past the first line; those bytes are then lost to is.
                BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
                
                if (bReader != null) {
                    sRet = bReader.readLine();
                }
            } catch (IOException ioe) {
            }
        }
        return sRet;
    }
    
    /**
     * Skips the retrieval of the response headers for the current connection,
     * discarding any read bytes.
     * 
     * @throws IOException If a network error occurs.
     */
    public void skipResponseHeaders() throws IOException {
        // Check if we are connected
        if (bConnected) {
            // Open a buffered stream reader.
            BufferedInputStream bsr = new BufferedInputStream(is, 1);
            
            // If we have a valid stream
            if (bsr != null) {
                // Read a byte at a time looking for CR LF CR LF characters.
                int[] anChars = new int[] { -1, -1, -1, -1 };
                // anChars holds the last four bytes read. Its initial -1 values can never match CR
                // or LF, and end of stream simply ends the loop.
                for (int nChar = bsr.read(); nChar != -1; nChar = bsr.read()) {
                    // Save the current after shuffling.
                    anChars[0] = anChars[1];
                    anChars[1] = anChars[2];
                    anChars[2] = anChars[3];
                    anChars[3] = nChar;
                    
                    // Once we hit <CR><LF><CR><LF> we've reached the end of the headers.
                    if ((anChars[0] == CR && anChars[1] == LF && anChars[2] == CR && anChars[3] == LF)
                            || (slackHTTP && anChars[2] == LF && anChars[3] == LF)) {
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Returns a String representation of the object.
     * 
     * @return String: the String representation of the object.
     */
    @Override
    public String toString() {
        // Create buffer.
        StringBuffer buffer = new StringBuffer();
        String sFile = null;
        
        // If we are using a proxy, then use the full url as the request URI.
        if (StringUtils.strValid(getProxyHost())) {
            // Set the file.
            sFile = url.toString();
        } else {
            // Otherwise use only the file portion as the request URI.
            sFile = url.getFile();
            
            // If we are not using a proxy and the file does not begin with a "/", default it to "/".
            if (!sFile.startsWith(FORWARD_SLASH)) {
                sFile = FORWARD_SLASH;
            }
        }
        
        // Append the Method (GET or POST) with the file (URI) and version.
        buffer.append(sMethod).append(SPACE).append(sFile).append(SPACE).append(sVersion).append(CR).append(LF);
        
        // Append all the header names and values.
        if ((headerNames != null) && (headerValues != null)) {
            // Loop through each header pair and append them to the buffer.
            for (int nLoop = 0; nLoop < headerNames.size(); nLoop++) {
                // Make sure both the name and value are valid.
                if (headerNames.get(nLoop) != null && headerValues.get(nLoop) != null) {
                    // Pairs with a null name or value are skipped.
                    buffer.append(headerNames.get(nLoop)).append(COLON_SPACE)
                            .append(headerValues.get(nLoop));
                    buffer.append(CR).append(LF);
                }
            }
        }
        
        // Append the HOST header.
        buffer.append(HEADER_NAME_HOST).append(COLON_SPACE).append(url.getHost());
        if (url.getPort() != -1) {
            buffer.append(COLON).append(url.getPort());
        }
        // The Host line is always added after the user headers. It names the target URL's host and
        // its port when the URL has one, not the proxy, so a Host set through setHeader appears
        // twice.
        buffer.append(CR).append(LF);
        
        // Append a final CRLF
        buffer.append(CR).append(LF);
        
        // Append the body if needed.
        if (sMethod.equals(HTTP_METHOD_POST) && sBody != null) {
            // The body is written only for POST, after the blank line that ends the headers.
            buffer.append(sBody);
        }
        
        // This string is exactly what sendRequest writes to the socket.
        return buffer.toString();
    }
    
}
