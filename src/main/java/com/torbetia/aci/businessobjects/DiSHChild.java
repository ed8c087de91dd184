package com.torbetia.aci.businessobjects;

import com.torbetia.aci.AciConnectionDetails;

import java.io.Serializable;

/**
 * Models a DiSH child service.
 *
 *
 *
 * @see com.torbetia.aci.AciConnectionDetails
 */
public class DiSHChild extends  AciBusinessObject implements Serializable {

    private static final long serialVersionUID = 4096853730660814954L;


    /** The connection details of the DiSH child. */
    private AciConnectionDetails connectionDetails;

    /** The service name of the child. */
    private String serviceName;

    /** The SCM property of the DiSH child. */
    private boolean sCM;

    /** The service port of the DiSH child. */
    private int servicePort;

    /** The actual host of the DiSH child. */
    private String actualHost;

    /** The path of the DiSH child. */
    private String path;

    /** The audit interval of the DiSH child. */
    private String auditInterval;

    /** The audit enabled flag of the DiSH child. */
    private boolean auditEnabled;

    /** The error audit interval of the DiSH child. */
    private String errorAuditInterval;

    /** The error audit enabled flag of the DiSH child. */
    private boolean errorAuditEnabled;

    /** The keep alive interval of the DiSH child. */
    private String keepAliveInterval;

    /** The keep alive enabled flag of the DiSH child. */
    private boolean keepAliveEnabled;

    /** The time out period of the DiSH child. */
    private int timeout;



    /**
     * Sets up a new DiSH child with the default connection details.
     */
    public DiSHChild() {
        // Starts from default connection details so name, host and ACI port can delegate to them
        // at once. The boolean fields start false and the int fields start at 0.
        connectionDetails = new AciConnectionDetails();
        serviceName = "";
        actualHost = "";
        path = "";
        auditInterval = "";
        errorAuditInterval = "";
        keepAliveInterval = "";
    }

    /**
     * Initialize a new DiSH child object.
     *
     * @param connectionDetails  The connection details of the dish child
     *
     * @throws IllegalArgumentException When the connection details are null
     */
    public DiSHChild(AciConnectionDetails connectionDetails) {
        // The string fields are set before the null check; on null the constructor throws before
        // connectionDetails is assigned.
        serviceName = "";
        actualHost = "";
        path = "";
        auditInterval = "";
        errorAuditInterval = "";
        keepAliveInterval = "";
        if (connectionDetails == null) {
            throw new IllegalArgumentException("Connection details must not be null");
        }
        // The given object is stored, not copied, so the caller's later changes to it show through
        // getName, getHost and getAciPort. setConnectionDetails instead stores a new object built
        // from its argument.
        this.connectionDetails = connectionDetails;
    }


    /**
     * Set the connection details.
     *
     * @param connectionDetails The AciConnectionDetails of the DiSH child to set
     */
    public void setConnectionDetails(AciConnectionDetails connectionDetails) {
        // Null is ignored and the current details kept. A new object replaces the old one, so a
        // name, host or port set earlier through this class gives way to the argument's values.
        if (connectionDetails != null) {
            this.connectionDetails = new AciConnectionDetails(connectionDetails);
        }
    }

    /**
     * Set the service name.
     * @param sServiceName The service name to set
     */
    public void setServiceName(String sServiceName) {
        if (sServiceName != null) {
            serviceName = sServiceName;
        }
    }

    /**
     * Set the server's name.
     *
     * @param sName The name of the server.
     */
    public void setName(String sName) {
        if (sName != null) {
            // Name, host and ACI port live in the connection details, not in fields of this class.
            // Null leaves the current name unchanged.
            connectionDetails.setServerName(sName);
        }
    }

    /**
     * Set the server's SCM property.
     * @param bSCM The SCM property of the DiSH child to set
     */
    public void setSCM(boolean bSCM) {
        sCM = bSCM;
    }

    /**
     * Set the host that the server resides on.
     *
     * @param sHost The host of the server.
     */
    public void setHost(String sHost) {
        if (sHost != null) {
            // Null is ignored here, as in setName.
            connectionDetails.setHost(sHost);
        }
    }

    /**
     * Set the server's service port.
     * @param nServicePort The service port of the DiSH child
     */
    public void setServicePort(int nServicePort) {
        // Negative values are ignored and the previous value kept; 0 is accepted.
        if (nServicePort >= 0) {
            servicePort = nServicePort;
        }
    }

    /**
     * Set the actual host location of the DiSH child
     * @param sActualHost The actual host of the DiSH child
     */
    public void setActualHost(String sActualHost) {
        if (sActualHost != null) {
            actualHost = sActualHost;
        }
    }

    /**
     * Set the port that the server listens on.
     *
     * @param nAciPort The port that the server listens on
     */
    public void setAciPort(int nAciPort) {
        if (nAciPort >= 0) {
            // Negative values are ignored, as in setServicePort; the port is stored in the
            // connection details.
            connectionDetails.setPort(nAciPort);
        }
    }

    /**
     * Set the path of the server
     * @param sPath The path of the DiSH child
     */
    public void setPath(String sPath) {
        if (sPath != null) {
            path = sPath;
        }
    }

    /**
     * Set the server's audit interval
     * @param sInterval The server's audit interval
     */
    public void setAuditInterval(String sInterval) {
        // Intervals are kept as strings without parsing. Null is ignored, so these fields are
        // never null.
        if (sInterval != null) {
            auditInterval = sInterval;
        }
    }

    /**
     * Set the server's audit enabled state
     * @param bEnabled The server's audit enabled state
     */
    public void setAuditEnabled(boolean bEnabled) {
        auditEnabled = bEnabled;
    }

    /**
     * Set the server's error audit interval
     * @param sInterval The server's error audit interval
     */
    public void setErrorAuditInterval(String sInterval) {
        if (sInterval != null) {
            errorAuditInterval = sInterval;
        }
    }

    /**
     * Set the server's error audit enabled state
     * @param bEnabled The server's error audit enabled state
     */
    public void setErrorAuditEnabled(boolean bEnabled) {
        errorAuditEnabled = bEnabled;
    }

    /**
     * Set the server's keepalive interval
     * @param sInterval The server's keepalive interval
     */
    public void setKeepAliveInterval(String sInterval) {
        if (sInterval != null) {
            keepAliveInterval = sInterval;
        }
    }

    /**
     * Set the server's keepalive enabled state
     * @param bEnabled The server's keepalive enabled state
     */
    public void setKeepAliveEnabled(boolean bEnabled) {
        keepAliveEnabled = bEnabled;
    }

    /**
     * Set the server's time-out period
     * @param nTimeout The server's time-out period
     */
    public void setTimeout(int nTimeout) {
        // A negative timeout is ignored and the previous value kept; 0 is accepted.
        if (nTimeout >= 0) {
            timeout = nTimeout;
        }
    }


    /**
     * Get the connection details of this DiSH child
     * @return A copy of the AciConnectionDetails of this DiSH child
     */
    public AciConnectionDetails getConnectionDetails() {
        // Returns a new AciConnectionDetails object, so replacing or changing the result leaves
        // this child's stored details object untouched. Use the setters to change them.
        return new AciConnectionDetails(connectionDetails);
    }

    /**
     * Get the DiSH child's service name.
     * @return The DiSH child's service name
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * Get the DiSH child's name.
     * @return The DiSH child's name
     */
    public String getName() {
        // Read from the connection details, so this follows any later setConnectionDetails call.
        return connectionDetails.getServerName();
    }

    /**
     * Get the DiSH child's SCM flag.
     * @return the DiSH child's SCM flag
     */
    public boolean getSCM() {
        return sCM;
    }

    /**
     * Get the DiSH child's host.
     * @return The DiSH child's host
     */
    public String getHost() {
        return connectionDetails.getHost();
    }

    /**
     * Get the DiSH child's service port.
     * @return The DiSH child's service port
     */
    public int getServicePort() {
        return servicePort;
    }

    /**
     * Get the actual host of the DiSH child.
     * @return The actual host of the DiSH child
     */
    public String getActualHost() {
        return actualHost;
    }

    /**
     * Get the port of the DiSH child.
     * @return The port of the DiSH child
     */
    public int getAciPort() {
        return connectionDetails.getPort();
    }

    /**
     * Get the DiSH child's path.
     * @return The DiSH child's path
     */
    public String getPath() {
        return path;
    }

    /**
     * Get the DiSH child's audit interval.
     * @return The DiSH child's audit interval
     */
    public String getAuditInterval() {
        return auditInterval;
    }

    /**
     * Get the DiSH child's audit enabled.
     * @return The DiSH child's audit enabled
     */
    public boolean isAuditEnabled() {
        return auditEnabled;
    }

    /**
     * Get the DiSH child's error audit interval.
     * @return The DiSH child's error audit interval
     */
    public String getErrorAuditInterval() {
        return errorAuditInterval;
    }

    /**
     * Get the DiSH child's error audit enabled.
     * @return The DiSH child's error audit enabled
     */
    public boolean isErrorAuditEnabled() {
        return errorAuditEnabled;
    }

    /**
     * Get the DiSH child's keep alive interval.
     * @return The DiSH child's keep alive interval
     */
    public String getKeepAliveInterval() {
        return keepAliveInterval;
    }

    /**
     * Get the DiSH child's keep alive enabled.
     * @return The DiSH child's keep alive enabled
     */
    public boolean isKeepAliveEnabled() {
        return keepAliveEnabled;
    }

    /**
     * Get the DiSH child's time out period.
     * @return The DiSH child's time out period
     */
    public int getTimeout() {
        return timeout;
    }



    /**
     * Provide a nice string representation of this DiSH child for
     * easy debugging.
     *
     * @return A textual description of this DiSH child
     */
    public String toString() {

        // One labelled line per property, separated by newlines and ending with one. Tabs only
        // align the values for reading.
        StringBuffer sbChild = new StringBuffer(300);

        sbChild.append("Service name:\t\t").append(getServiceName());
        sbChild.append("\nName:\t\t\t").append(getName());
        sbChild.append("\nHost:\t\t\t").append(getHost());
        sbChild.append("\nActual host:\t\t").append(getActualHost());
        sbChild.append("\nService port:\t\t").append(getServicePort());
        sbChild.append("\nACI port:\t\t\t").append(getAciPort());
        sbChild.append("\nSCM:\t\t\t").append(getSCM());
        sbChild.append("\nPath:\t\t\t").append(getPath());
        sbChild.append("\nAudit interval:\t\t").append(getAuditInterval());
        sbChild.append("\nAudit enabled:\t\t").append(isAuditEnabled());
        sbChild.append("\nError Audit interval:\t").append(getErrorAuditInterval());
        sbChild.append("\nError Audit enabled:\t\t").append(isErrorAuditEnabled());
        sbChild.append("\nKeepAlive interval:\t\t").append(getKeepAliveInterval());
        sbChild.append("\nKeepAlive enabled:\t\t").append(isKeepAliveEnabled());
        sbChild.append("\nTimeout:\t\t\t").append(getTimeout()).append('\n');

        return sbChild.toString();
    }
}
