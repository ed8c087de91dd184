package com.torbetia.aci.businessobjects;

import java.io.Serializable;

/**
 * One flag per licensed engine feature. Every flag starts false, so an object that has not been
 * filled in reports nothing as licensed.
 */
public class LicensedFunctionality extends AciBusinessObject implements Serializable {
    
    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable while the fields stay
     * compatible. Changing it makes those streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 4949189560227394595L;

    /**
     * <b>true</b> if the engine has Agent Service functionality activated.
     */
    private boolean agents = false;

    /**
     * <b>true</b> if the engine has DRE Alerting functionality activated.
     */
    private boolean alerting = false;

    /**
     * <b>true</b> if the engine has DRE Categorisation functionality activated.
     */
    private boolean categorisation = false;

    /**
     * <b>true</b> if the engine has DRE Channels functionality activated.
     */
    private boolean channels = false;

    /**
     * <b>true</b> if the engine has Clustering functionality activated.
     */
    private boolean clustering = false;

    /**
     * <b>true</b> if the engine has Collaboration functionality activated.
     */
    private boolean collaboration = false;

    /**
     * <b>true</b> if the engine has DRE Eduction functionality activated.
     */
    private boolean eduction = false;

    /**
     * <b>true</b> if the engine has DRE Hyperlinking functionality activated.
     */
    private boolean hyperlinking = false;

    /**
     * <b>true</b> if the engine has DRE Mailing functionality activated.
     */
    private boolean mailing = false;

    /**
     * <b>true</b> if the engine has Profiling functionality activated.
     */
    private boolean profiling = false;

    /**
     * <b>true</b> if the engine has DRE Conceptual Retrieval functionality activated.
     */
    private boolean retrievalConcept = false;
    
    /**
     * <b>true</b> if the engine has DRE Lite Retrieval functionality activated.
     */
    private boolean retrievalLite = false;

    /**
     * <b>true</b> if the engine has DRE Parametric Retrieval functionality activated.
     */
    private boolean retrievalParametric = false;

    /**
     * <b>true</b> if the engine has DRE Summarisation functionality activated.
     */
    private boolean summarisation = false;

    /**
     * <b>true</b> if the engine has DRE Taxonomy Generation functionality activated.
     */
    private boolean taxonomyGeneration = false;
    
    /**
     * Leaves every flag false.
     */
    public LicensedFunctionality()
    {}
    
    /**
     * <b>true</b> if the engine has DRE Taxonomy Generation functionality activated.
     * @return <b>true</b> if the engine has DRE Taxonomy Generation functionality activated.
     */
    public boolean isTaxonomyGeneration()
    {
        return this.taxonomyGeneration;
    }

    /**
     * <b>true</b> if the engine has DRE Summarisation functionality activated.
     * @return <b>true</b> if the engine has DRE Summarisation functionality activated.
     */
    public boolean isSummarisation() {
        return summarisation;
    }

    /**
     * <b>true</b> if the engine has DRE Parametric Retrieval functionality activated.
     * @return <b>true</b> if the engine has DRE Parametric Retrieval functionality activated.
     */
    public boolean isRetrievalParametric() {
        return retrievalParametric;
    }

    /**
     * <b>true</b> if the engine has DRE Lite Retrieval functionality activated.
     * @return <b>true</b> if the engine has DRE Lite Retrieval functionality activated.
     */
    public boolean isRetrievalLite() {
        return retrievalLite;
    }

    /**
     * <b>true</b> if the engine has DRE Conceptual Retrieval functionality activated.
     * @return <b>true</b> if the engine has DRE Conceptual Retrieval functionality activated.
     */
    public boolean isRetrievalConcept()
    {
        return retrievalConcept;
    }

    /**
     * <b>true</b> if the engine has Profiling functionality activated.
     * @return <b>true</b> if the engine has Profiling functionality activated.
     */
    public boolean isProfiling() {
        return profiling;
    }

    /**
     * <b>true</b> if the engine has DRE Mailing functionality activated.
     * @return <b>true</b> if the engine has DRE Mailing functionality activated.
     */
    public boolean isMailing()
    {
        return mailing;
    }

    /**
     * <b>true</b> if the engine has DRE Hyperlinking functionality activated.
     * @return <b>true</b> if the engine has DRE Hyperlinking functionality activated.
     */
    public boolean isHyperlinking() {
        return hyperlinking;
    }

    /**
     * <b>true</b> if the engine has DRE Eduction functionality activated.
     * @return <b>true</b> if the engine has DRE Eduction functionality activated.
     */
    public boolean isEduction() {
        return eduction;
    }

    /**
     * <b>true</b> if the engine has Collaboration functionality activated.
     * @return <b>true</b> if the engine has Collaboration functionality activated.
     */
    public boolean isCollaboration() {
        return collaboration;
    }

    /**
     * <b>true</b> if the engine has Clustering functionality activated.
     * @return <b>true</b> if the engine has Clustering functionality activated.
     */
    public boolean isClustering() {
        return clustering;
    }

    /**
     * <b>true</b> if the engine has DRE Channels functionality activated.
     * @return <b>true</b> if the engine has DRE Channels functionality activated.
     */
    public boolean isChannels() {
        return channels;
    }

    /**
     * <b>true</b> if the engine has DRE Categorisation functionality activated.
     * @return <b>true</b> if the engine has DRE Categorisation functionality activated.
     */
    public boolean isCategorisation()
    {
        return categorisation;
    }
    
    /**
     * <b>true</b> if the engine has DRE Alerting functionality activated.
     * @return <b>true</b> if the engine has DRE Alerting functionality activated.
     */
    public boolean isAlerting()
    {
        return alerting;
    }

    /**
     * <b>true</b> if the engine has Agent Service functionality activated.
     * 
     * @return <b>true</b> if the engine has Agent Service functionality activated.
     */
    public boolean isAgents() {
        return agents;
    }
    
    /**
     * <b>true</b> if the engine has any of Agent, Collaboration or Profiling functionality activated.
     * 
     * @return <b>true</b> if any community functionality is activated.
     */
    public boolean isCommunity()
    {
        // Derived from three flags rather than stored, so it has no setter. Only agents,
        // collaboration and profiling count. For example, profiling alone gives true, while
        // clustering alone gives false.
        return this.agents || this.collaboration || this.profiling;
    }
    
    /**
     * <b>true</b> if the engine has DRE Taxonomy Generation functionality activated.
     * @param bTaxonomyGeneration <b>true</b> if the engine has DRE Taxonomy Generation functionality activated.
     */
    public void setTaxonomyGeneration(boolean bTaxonomyGeneration) {
        this.taxonomyGeneration = bTaxonomyGeneration;
    }  
    
    /**
     * <b>true</b> if the engine has DRE Summarisation functionality activated.
     * @param bSummarisation <b>true</b> if the engine has DRE Summarisation functionality activated.
     */
    public void setSummarisation(boolean bSummarisation) {
        summarisation = bSummarisation;
    }

    /**
     * <b>true</b> if the engine has DRE Parametric Retrieval functionality activated.
     * @param bRetrievalParametric <b>true</b> if the engine has DRE Parametric Retrieval functionality activated.
     */
    public void setRetrievalParametric(boolean bRetrievalParametric) {
        retrievalParametric = bRetrievalParametric;
    }

    /**
     * <b>true</b> if the engine has DRE Lite Retrieval functionality activated.
     * @param bRetrievalLite <b>true</b> if the engine has DRE Lite Retrieval functionality activated.
     */
    public void setRetrievalLite(boolean bRetrievalLite) {
        retrievalLite = bRetrievalLite;
    }

    /**
     * <b>true</b> if the engine has DRE Conceptual Retrieval functionality activated.
     * @param bRetrievalConcept <b>true</b> if the engine has DRE Conceptual Retrieval functionality activated.
     */
    public void setRetrievalConcept(boolean bRetrievalConcept) {
        retrievalConcept = bRetrievalConcept;
    }

    /**
     * <b>true</b> if the engine has Profiling functionality activated.
     * @param bProfiling <b>true</b> if the engine has Profiling functionality activated.
     */
    public void setProfiling(boolean bProfiling) {
        // This also changes what isCommunity returns.
        profiling = bProfiling;
    }

    /**
     * <b>true</b> if the engine has DRE Mailing functionality activated.
     * @param bMailing <b>true</b> if the engine has DRE Mailing functionality activated.
     */
    public void setMailing(boolean bMailing) {
        mailing = bMailing;
    }

    /**
     * <b>true</b> if the engine has DRE Hyperlinking functionality activated.
     * @param bHyperlinking <b>true</b> if the engine has DRE Hyperlinking functionality activated.
     */
    public void setHyperlinking(boolean bHyperlinking) {
        hyperlinking = bHyperlinking;
    }

    /**
     * <b>true</b> if the engine has DRE Eduction functionality activated.
     * @param bEduction <b>true</b> if the engine has DRE Eduction functionality activated.
     */
    public void setEduction(boolean bEduction) {
        eduction = bEduction;
    }

    /**
     * <b>true</b> if the engine has Collaboration functionality activated.
     * @param bCollaboration <b>true</b> if the engine has Collaboration functionality activated.
     */
    public void setCollaboration(boolean bCollaboration) {
        // This also changes what isCommunity returns.
        collaboration = bCollaboration;
    }

    /**
     * <b>true</b> if the engine has Clustering functionality activated.
     * @param bClustering <b>true</b> if the engine has Clustering functionality activated.
     */
    public void setClustering(boolean bClustering) {
        clustering = bClustering;
    }

    /**
     * <b>true</b> if the engine has DRE Channels functionality activated.
     * @param bChannels <b>true</b> if the engine has DRE Channels functionality activated.
     */
    public void setChannels(boolean bChannels) {
        channels = bChannels;
    }

    /**
     * <b>true</b> if the engine has DRE Categorisation functionality activated.
     * @param bCategorisation <b>true</b> if the engine has DRE Categorisation functionality activated.
     */
    public void setCategorisation(boolean bCategorisation) {
        this.categorisation = bCategorisation;
    }

    /**
     * <b>true</b> if the engine has DRE Alerting functionality activated.
     * @param bAlerting <b>true</b> if the engine has DRE Alerting functionality activated.
     */
    public void setAlerting(boolean bAlerting) {
        alerting = bAlerting;
    }

    /**
     * <b>true</b> if the engine has Agent Service functionality activated.
     * @param bAgents <b>true</b> if the engine has Agent Service functionality activated.
     */
    public void setAgents(boolean bAgents) {
        // This also changes what isCommunity returns.
        agents = bAgents;
    }

    /**
     * Constructs a text value of this license.
     * @return The created text string of this license.
     */
    public String toString() {
        // 300 is only the starting capacity. The buffer grows if the text is longer.
        StringBuffer sbLicense = new StringBuffer(300);
        // One flag per line, in alphabetical order. isCommunity is not printed. The text begins
        // "Licensed Functionality\n\tAgent: false" for a new object.
        sbLicense.append("Licensed Functionality\n\tAgent: ")
                .append(isAgents())
                .append("\n\tAlerting: ").append(isAlerting())
                .append("\n\tCategorisation: ").append(isCategorisation())
                .append("\n\tChannels: ").append(isChannels())
                .append("\n\tClustering: ").append(isClustering())
                .append("\n\tCollaboration: ").append(isCollaboration())
                .append("\n\tEduction: ").append(isEduction())
                .append("\n\tHyperlinking: ").append(isHyperlinking())
                .append("\n\tMailing: ").append(isMailing())
                .append("\n\tProfiling: ").append(isProfiling())
                .append("\n\tRetrievalConcept: ").append(isRetrievalConcept())
                .append("\n\tRetrievalLite: ").append(isRetrievalLite())
                .append("\n\tRetrievalParametric: ").append(isRetrievalParametric())
                .append("\n\tSummarisation: ").append(isSummarisation())
                .append("\n\tTaxonomyGeneration: ").append(isTaxonomyGeneration()).append('\n');
        return sbLicense.toString();
    }
}
