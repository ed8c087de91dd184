package com.torbetia.aci.services;

import com.torbetia.aci.AciAction;
import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.AciResponse;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.businessobjects.DiSHChild;
import com.torbetia.aci.businessobjects.LicensedFunctionality;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.ChildNotFoundException;
import com.torbetia.aci.exceptions.DiSHException;
import com.torbetia.aci.exceptions.InvalidLicenseFileException;
import com.torbetia.utilities.StringUtils;

import java.util.ArrayList;

/**
 * Service class providing convenience actions for the DiSH
 */
public class DiSHService extends AciService {
    /**
     * Create a dishService with no connection details set
     */
    public DiSHService() {
        super();
    }

    /**
     * Creates a DiSHService from a set of AciConnectionDetails
     * @param aciServiceDetails the AcI service for this dish service
     */
    public DiSHService(AciConnectionDetails aciServiceDetails) {
        super(aciServiceDetails);
    }

    /**
     * Creates a DiSHService from a host and port
     * @param host the host on which the ACI service is running
     * @param port the ACI port on which the ACI service is running
     */
    public DiSHService(String host, int port) {
        super(host, port);
    }

    /**
     * Returns the version of the DiSH
     * @return  the version
     * @throws AciException if there was an error in the fulfilment of the request
     */
    public String getVersion() throws AciException {
        AciAction aciAction = new AciAction("GetVersion");
        AciResponse response = executeAction(aciAction);

        // Stays null when no response object comes back.
        String sVersion = null;

        if (response != null) {
            sVersion = response.getTagValue("autn:version");
        }

        return sVersion;
    }

    /**
     * Gets a named child from the DiSH
     *
     * @param childName the name of the DiSH child
     * @return the DiSH child, or an empty DiSHChild if none was returned
     *
     * @throws AciException if there was an error in the fulfilment of the request
     * @throws ChildNotFoundException if the service name was not recognised by the DiSH
     */
    public DiSHChild getChild(String childName) throws AciException, ChildNotFoundException {
        AciResponse response = doGetChildList(childName);

        DiSHException dishException = DiSHResponseChecker.check(response);

        // The checker does not know which name was requested, so the name is attached here before
        // throwing.
        if (dishException instanceof ChildNotFoundException) {
            ((ChildNotFoundException) dishException).setChildName(childName);
            throw (ChildNotFoundException) dishException;
        }

        // Only ChildNotFoundException is thrown above. Any other error reported by the DiSH falls
        // through to here and is treated like a normal ChildList reply. When several children
        // match, only the first Child element is used.
        DiSHChild child = buildDiSHChildFromAciResponse(response.findFirstOccurrence("autn:Child"));

        // Callers never get null. When the reply has no Child element, they get a DiSHChild with
        // no fields set instead.
        if (child == null) {
            child = new DiSHChild();
        }

        return child;
    }

    /**
     * Adds a child to DiSH
     *
     * @param child the DiSH Child
     *
     * @throws AciException if there was an error in the fulfilment of the request
     */
    public AciResponse addChild(DiSHChild child) throws AciException {
        AciAction aciAction = new AciAction("ChildAdd");

        aciAction.setParameter(new ActionParameter("Name", child.getName()));
        aciAction.setParameter(new ActionParameter("Host", child.getHost()));
        aciAction.setParameter(new ActionParameter("Path", child.getPath()));
        aciAction.setParameter(new ActionParameter("SCM", child.getSCM()));
        aciAction.setParameter(new ActionParameter("ServiceName", child.getServiceName()));
        // Sends the service port as set on the bean, together with the other fields; none of them
        // are checked first.
        aciAction.setParameter(new ActionParameter("ServicePort", child.getServicePort()));
        aciAction.setParameter(new ActionParameter("Timeout", child.getTimeout() / 1000)); // millis to seconds
        aciAction.setParameter(new ActionParameter("AuditEnabled", child.isAuditEnabled()));
        aciAction.setParameter(new ActionParameter("AuditInterval", child.getAuditInterval()));

        return executeAction(aciAction);
    }

    /**
     * Removes a DiSH child from DiSH
     *
     * @param child the DiSH child
     *
     * @throws AciException if there was an error in the fulfilment of the request
     */
    public AciResponse removeChild(DiSHChild child) throws AciException {
        AciAction aciAction = new AciAction("ChildRemove");

        // ChildRemove identifies the child by its name under the "Child" parameter; no other field
        // of the child is sent.
        aciAction.setParameter(new ActionParameter("Child", child.getName()));

        return executeAction(aciAction);
    }

    /**
     * Gets the Child associated with a name
     *
     * @param interfaceName the name of the interface
     *
     * @return DiSHChild for an interface
     *
     * @throws AciException if there was an error in the fulfilment of the request
     * @throws ChildNotFoundException if the interface returns an error
     */
    public DiSHChild getInterface(String interfaceName) throws AciException, ChildNotFoundException {
        AciAction aciAction = new AciAction("InterfaceList");

        // A null or empty name sends no TargetCSVs, so all interfaces are listed and only the
        // first is kept.
        if (StringUtils.strValid(interfaceName)) {
            aciAction.setParameter(new ActionParameter("TargetCSVs", interfaceName));
        }

        AciResponse response = executeAction(aciAction);

        DiSHException dishException = DiSHResponseChecker.check(response);

        if (dishException instanceof ChildNotFoundException) {
            ((ChildNotFoundException) dishException).setChildName(interfaceName);
            throw (ChildNotFoundException) dishException;
        }

        // just look in the first occurence for this mapping
        DiSHChild dishInterface = buildDiSHChildFromAciResponse(response.findFirstOccurrence("autn:Interface"));

        if (dishInterface == null) {
            dishInterface = new DiSHChild();
        }

        return dishInterface;
    }

    /**
     * Adds an interface to a DiSH child
     *
     * @param interfaceName the interface name
     * @param child the child
     *
     * @throws AciException if there was an error in the fulfilment of the request
     * @throws ChildNotFoundException if the interface is invalid
     */
    public AciResponse addInterface(String interfaceName, DiSHChild child) throws AciException, ChildNotFoundException {
        AciAction aciAction = new AciAction("InterfaceAdd");

        aciAction.setParameter(new ActionParameter("Interface", interfaceName));
        aciAction.setParameter(new ActionParameter("Child", child.getName()));

        AciResponse response = executeAction(aciAction);

        DiSHException dishException = DiSHResponseChecker.check(response);

        if (dishException instanceof ChildNotFoundException) {
            ((ChildNotFoundException) dishException).setChildName(child.getName());
            throw (ChildNotFoundException) dishException;
        }

        return response;
    }

    /**
     * Removes a DiSH Interface
     * @param interfaceName the interface name
     *
     * @throws AciException if there was an error in the fulfilment of the request
     * @throws ChildNotFoundException if the interface is invalid
     */
    public AciResponse removeInterface(String interfaceName) throws AciException, ChildNotFoundException {
        AciAction aciAction = new AciAction("InterfaceRemove");

        aciAction.setParameter(new ActionParameter("Interface", interfaceName));

        AciResponse response = executeAction(aciAction);

        DiSHException dishException = DiSHResponseChecker.check(response);

        if (dishException instanceof ChildNotFoundException) {
            ((ChildNotFoundException) dishException).setChildName(interfaceName);
            throw (ChildNotFoundException) dishException;
        }

        return response;
    }

    /**
     * Gets the ConnectionDetails for a named child from the DiSH
     *
     * @param childName the name of the DiSH child
     * @return the ACI service normally associated with this search child
     *
     * @throws AciException if there was an error in the fulfilment of the request
     * @throws ChildNotFoundException if the service name was not recognised by the DiSH
     */
    public AciConnectionDetails getConnectionDetails(String childName) throws AciException, ChildNotFoundException {
        // getChild never returns null, so an unknown child surfaces as ChildNotFoundException, not
        // as a NullPointerException here.
        return getChild(childName).getConnectionDetails();
    }

    /**
     * Gets all the children from this DiSH
     *
     * @return the a collection of child services for this DiSH
     *
     * @throws AciException if there was an error in the fulfilment of the request
     */
    public ArrayList getChildren() throws AciException {
        // Passing null sends no TargetCSVs, so every child is listed. This reply is not passed
        // through DiSHResponseChecker.
        AciResponse response = doGetChildList(null);
        ArrayList alChildren = new ArrayList();

        // walk every Child element in the response
        for (AciResponse acirChild = response.findFirstOccurrence("autn:Child");
             acirChild != null;
             acirChild = acirChild.next("autn:Child")) {
            DiSHChild child = buildDiSHChildFromAciResponse(acirChild);

            // Child elements are skipped only when the builder returns null, which it does only
            // for a null element.
            if (child != null) {
                alChildren.add(child);
            }
        }

        return alChildren;
    }

    /**
     * Creates a local instance of UsageStatisticsFunctionality
     * @param dishServiceDetails the details of the DiSH
     * @return an instance of UsageStatisticsFunctionality
     */
    public UsageStatisticsFunctionality useUsageStatisticsFunctionality(AciConnectionDetails dishServiceDetails) {
        // A new service is created on every call, using the details passed in rather than this
        // service's own connection.
        UsageStatisticsFunctionality summary =
            new UsageStatisticsService(dishServiceDetails);

        return summary;
    }

    /**
     * Returns a {@link com.torbetia.aci.businessobjects.LicensedFunctionality} containing a list of functionality for this DiSH
     *   @return the licensed functionality for this DiSH
     *  @throws AciException if there was an error in the fulfilment of the request
     *  @throws InvalidLicenseFileException if there was no valid licenses for the DiSH
     */
    public LicensedFunctionality getLicensedFunctionality() throws AciException, InvalidLicenseFileException {
        AciAction licenseInfoAction = new AciAction("LicenseInfo");
        AciResponse response = executeAction(licenseInfoAction);

        DiSHException dishException = DiSHResponseChecker.check(response);

        // Only a license error is thrown. Other DiSH errors fall through, and the result is built
        // from whatever the reply holds.
        if (dishException instanceof InvalidLicenseFileException) {
            throw (InvalidLicenseFileException) dishException;
        }

        LicensedFunctionality licensedFunctionality = new LicensedFunctionality();

        String functionality = response.getTagValue("autn:Functionality");

        // With no Functionality tag, the result is returned exactly as constructed.
        if (functionality != null) {
            // Entries are split on commas and not trimmed. A value such as "Agents, Alerting"
            // therefore yields " Alerting", which matches nothing. Matching ignores case, and
            // unknown names are skipped.
            String[] function = functionality.split(",");

            // Flags are only ever set to true, so repeated or overlapping names in the list cannot
            // turn a flag off.
            for (int i = 0; i < function.length; i++) {

                if ("Agents".equalsIgnoreCase(function[i])) {
                    licensedFunctionality.setAgents(true);
                } else if ("Alerting".equalsIgnoreCase(function[i])) {
                    licensedFunctionality.setAlerting(true);
                } else if ("Categorization".equalsIgnoreCase(function[i]) ||
                           "Categorisation".equalsIgnoreCase(function[i]) ||
                           "Channels".equalsIgnoreCase(function[i])) {
                    // Any of the three names turns on both categorisation and channels together.
                    licensedFunctionality.setCategorisation(true);
                    licensedFunctionality.setChannels(true);
                } else if ("BreakingNews".equalsIgnoreCase(function[i]) ||
                           "Cluster2D".equalsIgnoreCase(function[i]) ||
                           "Cluster3D".equalsIgnoreCase(function[i]) ||
                           "ClusterOnDemand".equalsIgnoreCase(function[i]) ||
                           "Spectrograph".equalsIgnoreCase(function[i]) ||
                           "Clustering".equalsIgnoreCase(function[i])) {
                    licensedFunctionality.setClustering(true);
                } else if ("Collaboration".equalsIgnoreCase(function[i])) {
                    licensedFunctionality.setCollaboration(true);
                } else if ("Eduction".equalsIgnoreCase(function[i]) ||
                           "EductionActions".equalsIgnoreCase(function[i])) {
                    licensedFunctionality.setEduction(true);
                } else if ("Hyperlinking".equalsIgnoreCase(function[i])) {
                    licensedFunctionality.setHyperlinking(true);
                } else if ("EnableMailer".equalsIgnoreCase(function[i]) ||
                           "Mailing".equalsIgnoreCase(function[i])) {
                    licensedFunctionality.setMailing(true);
                } else if ("Profiling".equalsIgnoreCase(function[i])) {
                    licensedFunctionality.setProfiling(true);
                } else if ("ConceptualSearch".equalsIgnoreCase(function[i]) ||
                           "RetrievalConcept".equalsIgnoreCase(function[i])) {
                    licensedFunctionality.setRetrievalConcept(true);
                } else if ("KeywordSearch".equalsIgnoreCase(function[i]) ||
                           "RetrievalLite".equalsIgnoreCase(function[i])) {
                    licensedFunctionality.setRetrievalLite(true);
                } else if ("ParametricRefinement".equalsIgnoreCase(function[i]) ||
                           "RetrievalParametric".equalsIgnoreCase(function[i])) {
                    licensedFunctionality.setRetrievalParametric(true);
                } else if ("Summarization".equalsIgnoreCase(function[i]) ||
                           "Summarisation".equalsIgnoreCase(function[i])) {
                    licensedFunctionality.setSummarisation(true);
                } else if ("TaxonomyGeneration".equalsIgnoreCase(function[i])) {
                    licensedFunctionality.setTaxonomyGeneration(true);
                }
            }
        }

        return licensedFunctionality;
    }

    /*
     * Helper methods
     */

    /**
     * Utility method to fetch a child list from the DiSH
     *
     * @param childCSV the child name, or an empty String to fetch all children
     *
     * @return the ChildList AciResponse
     *
     * @throws AciException if there was an error in the fulfilment of the request
     */
    private AciResponse doGetChildList(String childCSV) throws AciException {
        AciAction aciAction = new AciAction("ChildList");

        // Null and empty strings are both treated as "no filter", which lists all children.
        if (StringUtils.strValid(childCSV)) {
            aciAction.setParameter(new ActionParameter("TargetCSVs", childCSV));
        }

        return executeAction(aciAction);
    }

    /**
     * Builds a DiSHChild from ChildList or InterfaceList response
     * @param aciResponse the aciresponse containing the data for a DiSH child
     * @return a DiSHChild bean with the response data
     */
    private DiSHChild buildDiSHChildFromAciResponse(AciResponse aciResponse) {
        // Returns null only for a null element, which lets callers tell "no element" apart from an
        // element with empty fields.
        DiSHChild child = null;

        if (aciResponse != null) {
            child = new DiSHChild();
            child.setName(aciResponse.getTagValue("autn:NAME"));
            child.setServiceName(aciResponse.getTagValue("autn:ServiceName"));
            child.setHost(aciResponse.getTagValue("autn:Host"));
            child.setActualHost(aciResponse.getTagValue("autn:ActualHost"));
            // A missing or non-numeric port becomes 0.
            child.setAciPort(StringUtils.atoi(aciResponse.getTagValue("autn:ACIPort"), 0));
            child.setServicePort(StringUtils.atoi(aciResponse.getTagValue("autn:ServicePort"), 0));
            // Missing or unparsable flags default to false.
            child.setSCM(StringUtils.atob(aciResponse.getTagValue("autn:SCM"), false));
            child.setPath(aciResponse.getTagValue("autn:Path"));
            child.setAuditInterval(aciResponse.getTagValue("autn:AuditInterval"));
            child.setAuditEnabled(StringUtils.atob(aciResponse.getTagValue("autn:AuditEnabled"), false));
            child.setErrorAuditInterval(aciResponse.getTagValue("autn:ErrorAuditInterval"));
            child.setErrorAuditEnabled(StringUtils.atob(aciResponse.getTagValue("autn:ErrorAuditEnabled"), false));
            child.setKeepAliveInterval(aciResponse.getTagValue("autn:KeepAliveInterval"));
            child.setKeepAliveEnabled(StringUtils.atob(aciResponse.getTagValue("autn:KeepAliveEnabled"), false));
            // The Timeout tag is read as seconds and stored in milliseconds. A missing or
            // unparsable value falls back to 10 seconds, so it becomes 10000; "30" becomes 30000.
            child.setTimeout(StringUtils.atoi(aciResponse.getTagValue("autn:Timeout"), 10) * 1000); // seconds to millis
        }

        return child;
    }
}
