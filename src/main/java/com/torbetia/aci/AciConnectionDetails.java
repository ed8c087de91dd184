/*
 * Keeps one server's settings in plain fields with working defaults. AciConnection takes a
 * field-by-field copy through the copy constructor, changes it through the setters and passes it
 * to the transport. toString writes the settings out as the text that AciConnection.toString
 * returns for AciCache to key on, so any changed setting gives a different key.
 */
package com.torbetia.aci;

import com.torbetia.utilities.StringUtils;

import java.io.Serializable;

/**
 * Where an ACI server is and how to reach it: host, port, timeout, retries and character
 * encoding, over plain HTTP with no proxy. The transport reads these before every action.
 */
public class AciConnectionDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Empty by default, which still prints as an empty Server line.
     */
    private String serverName = "";
    private String host = "localhost";
    private int port = 9000;
    private String protocol = "http";
    private int timeout = 10000;
    private int retries = 5;
    private String characterEncoding = "utf-8";
    /**
     * Null by default, which isUsingProxy reads as no proxy.
     */
    private String proxyHost;
    private int proxyPort;

    public AciConnectionDetails() {
    }

    /**
     * Copies every field, so later changes to the source do not reach this instance; a null source
     * throws NullPointerException.
     */
    public AciConnectionDetails(AciConnectionDetails details) {
        this.serverName = details.serverName;
        this.host = details.host;
        this.port = details.port;
        this.protocol = details.protocol;
        this.timeout = details.timeout;
        this.retries = details.retries;
        this.characterEncoding = details.characterEncoding;
        this.proxyHost = details.proxyHost;
        this.proxyPort = details.proxyPort;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    /**
     * No range check here: AciConnection.setAciPort is where negative ports are ignored.
     */
    public void setPort(int port) {
        this.port = port;
    }

    public String getProtocol() {
        return protocol;
    }

    /**
     * The connect and read timeout in milliseconds.
     */
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public String getCharacterEncoding() {
        return characterEncoding;
    }

    /**
     * Stored unchecked; AciConnection.setCharacterEncoding tests the name with getBytes before
     * calling this.
     */
    public void setCharacterEncoding(String characterEncoding) {
        this.characterEncoding = characterEncoding;
    }

    /**
     * A proxy is used only when its host is set.
     */
    public boolean isUsingProxy() {
        // strValid treats a host of only white space the same as null.
        return StringUtils.strValid(proxyHost);
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public String toString() {
        StringBuffer sbDetails = new StringBuffer(200);
        sbDetails.append("Server: ").append(serverName).append('\n');
        sbDetails.append("URL: ").append(protocol).append("://").append(host).append(':').append(port).append('\n');
        sbDetails.append("Timeout: ").append(timeout).append(" ms, retries: ").append(retries).append('\n');
        sbDetails.append("Encoding: ").append(characterEncoding).append('\n');
        // The proxy line appears only when a proxy host is set, so without one it adds nothing to
        // the cache key.
        if (isUsingProxy()) {
            sbDetails.append("Proxy: ").append(proxyHost).append(':').append(proxyPort).append('\n');
        }
        return sbDetails.toString();
    }
}
