package com.torbetia.aci;

import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.ServerNotAvailableException;
import com.torbetia.aci.transport.AciTransport;
import com.torbetia.aci.transport.AciTransportException;
import com.torbetia.aci.transport.AciTransportFactory;
import com.torbetia.client.aciObject;
import com.torbetia.encryption.BTEAEncryptionDetails;
import com.torbetia.encryption.EncryptionDetails;
import com.torbetia.encryption.EncryptionException;
import com.torbetia.utilities.HTTPUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import org.xml.sax.InputSource;

/**
 * A connection to one ACI server. It sends AciActions through the transport that
 * AciTransportFactory hands out and parses each reply into a tree of AciResponse nodes.
 * Replies are not checked here: the services check them.
 */
public class AciConnection extends aciObject {

    private static final long serialVersionUID = 1L;

    private AciConnectionDetails connectionDetails = new AciConnectionDetails();
    private EncryptionDetails encryptionDetails = new BTEAEncryptionDetails();

    public AciConnection() {
        super(ACI_CONNECTION);
    }

    public void setConnectionDetails(AciConnectionDetails connectionDetails) {
        this.connectionDetails = new AciConnectionDetails(connectionDetails);
    }

    public void setAciHost(String host) {
        connectionDetails.setHost(host);
    }

    public String getAciHost() {
        return connectionDetails.getHost();
    }

    /**
     * A negative port is dropped and the current one kept.
     */
    public void setAciPort(int port) {
        if (port > -1) {
            connectionDetails.setPort(port);
        }
    }

    public int getAciPort() {
        return connectionDetails.getPort();
    }

    public void setTimeout(int timeout) {
        connectionDetails.setTimeout(timeout);
    }

    public int getTimeout() {
        return connectionDetails.getTimeout();
    }

    public void setRetries(int retries) {
        connectionDetails.setRetries(retries);
    }

    public int getRetries() {
        return connectionDetails.getRetries();
    }

    public void setCharacterEncoding(String encoding) throws UnsupportedEncodingException {
        "".getBytes(encoding);
        connectionDetails.setCharacterEncoding(encoding);
    }

    public String getCharacterEncoding() {
        return connectionDetails.getCharacterEncoding();
    }

    public String getProtocol() {
        return connectionDetails.getProtocol();
    }

    public String getProxyHost() {
        return connectionDetails.getProxyHost();
    }

    public int getProxyPort() {
        return connectionDetails.getProxyPort();
    }

    public void setEncryptionDetails(EncryptionDetails encryptionDetails) {
        this.encryptionDetails = encryptionDetails;
    }

    public EncryptionDetails getEncryptionDetails() {
        return encryptionDetails;
    }

    public String URLEncode(String sValue) {
        return HTTPUtils.URLEncode(sValue, getCharacterEncoding());
    }

    /**
     * Sends the action, with its SecurityInfo, and returns the parsed reply. A result that
     * AciCache holds for the same request to this server is returned without sending.
     *
     * @throws ServerNotAvailableException if the server cannot be reached
     */
    public AciResponse aciActionExecute(AciAction aciAction) throws AciException {
        try {
            aciAction.buildSecurityInfoString(encryptionDetails);
        } catch (UnsupportedEncodingException uee) {
            throw new AciException(uee);
        } catch (EncryptionException ee) {
            throw new AciException(ee);
        }

        AciResponse response = AciCache.getInstance().getCachedResult(this, aciAction);
        if (response == null) {
            String sReply;
            try {
                AciTransport transport = AciTransportFactory.newInstance().getTransport();
                transport.setConnectionDetails(connectionDetails);
                sReply = transport.executeAciAction(aciAction);
            } catch (AciTransportException ate) {
                ServerNotAvailableException snae = new ServerNotAvailableException(this);
                snae.initCause(ate);
                throw snae;
            }
            response = (AciResponse) parseResultString((sReply == null) ? "" : sReply);
            AciCache.getInstance().addResultToCache(this, aciAction, response);
        }
        return response;
    }

    /**
     * Parses a reply read from elsewhere, such as an error body, into AciResponse nodes.
     */
    public static AciResponse parseResponseInputSource(InputSource inputSource) {
        StringBuffer sbReply = new StringBuffer();
        try {
            Reader reader = inputSource.getCharacterStream();
            if (reader == null) {
                String sEncoding = inputSource.getEncoding();
                reader = new InputStreamReader(inputSource.getByteStream(), (sEncoding == null) ? "UTF-8" : sEncoding);
            }
            char[] buffer = new char[4096];
            for (int nRead = reader.read(buffer); nRead != -1; nRead = reader.read(buffer)) {
                sbReply.append(buffer, 0, nRead);
            }
        } catch (IOException ioe) {
            // What was read before the failure is parsed.
        }
        return (AciResponse) new AciConnection().parseResultString(sbReply.toString());
    }

    /**
     * The connection's address and settings; AciCache keys results on it.
     */
    public String toString() {
        return connectionDetails.toString();
    }
}
