package com.torbetia.aci.transport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Created eagerly when the class loads, so newInstance always returns the same factory and needs
 * no locking.
 */
public class AciTransportFactory {

    private static final Log LOG = LogFactory.getLog(AciTransportFactory.class);

    /**
     * System property key which defines which implementation of AciTransport should
     * be used.
     */
    public final static String ACI_TRANSPORT_CLASS = "com.torbetia.aci.transport";

    /**
     * The default transport class if <code>ACI_TRANSPORT_CLASS</code> is not set.
     */
    private static final String DEFAULT_TRANSPORT_CLASS = "com.torbetia.aci.transport.AciTransportHttpClientImpl";

    /**
     * This factory is a singleton.
     */
    private static AciTransportFactory instance = new AciTransportFactory();

    /**
     * Private constructor to prevent direct instantiation.
     */
    private AciTransportFactory() {}

    /**
     * Returns the shared <code>AciTransportFactory</code>
     *
     * @return Our singleton <code>AciTransportFactory</code> object
     */
    public static AciTransportFactory newInstance() {
        return instance;
    }

    /**
     * Returns the ACI transport implementation ready for use.  The implementation
     * is specified using the System property com.torbetia.aci.transport.
     *
     * @return An instance of an object that implemented AciTransport.
     * @throws AciTransportException If any errors occur.
     */
    public AciTransport getTransport() throws AciTransportException {
        // The system property is read on every call, so a change applies to the next transport
        // created. Each call returns a new instance with no connection details set.
        AciTransport objTransport;

        // Our factory gets a transport class from a System property, if it isn't
        // set, we'll fall back on using the HttpClient implementation by default.
        String transportClassName = System.getProperty(ACI_TRANSPORT_CLASS, DEFAULT_TRANSPORT_CLASS);

        if (LOG.isDebugEnabled()) {
            LOG.debug("Attempting to load transport class - "+ transportClassName);
        }

        // The named class needs an accessible no-argument constructor; otherwise newInstance
        // throws InstantiationException or IllegalAccessException.
        try {
            // Attempt to load the class from the given name.
            Class transportClass = Class.forName(transportClassName);

            // Attempt to instantiate the transport class, this throws a
            // ClassCastException if the class does not implement the interface.
            objTransport = (AciTransport) transportClass.newInstance();
        } catch (ClassNotFoundException e) {
            // All four failures are wrapped so callers catch only AciTransportException, with the
            // original kept as the cause.
            throw new AciTransportException(e);
        } catch (InstantiationException e) {
            throw new AciTransportException(e);
        } catch (IllegalAccessException e) {
            throw new AciTransportException(e);
        } catch (ClassCastException e) {
            throw new AciTransportException(e);
        }

        return objTransport;
    }
}
