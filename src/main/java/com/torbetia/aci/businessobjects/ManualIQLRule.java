package com.torbetia.aci.businessobjects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An IQL rule which is defined manually and carries its own list of result documents.
 * 
 */
public class ManualIQLRule extends IQLRule {
    /**
     * The result documents defined for this rule.
     */
    private ArrayList resultDocuments = new ArrayList();

    public ManualIQLRule() {}

    public ManualIQLRule(String name) {
        super(name);
    }

    /**
     * Adds a result document to this rule.
     * 
     * @param resultDocument A result document defined for this rule
     */
    public void addResultDocument(ResultDocument resultDocument) {
        // A null document is stored as given. toString then throws NullPointerException when it
        // reaches it.
        this.resultDocuments.add(resultDocument);
    }

    /**
     * Set the list of result documents.
     * 
     * @param resultDocuments The list of result documents
     */
    public void setResultDocuments(List resultDocuments) {
        // An ArrayList is kept, not copied, and any other List is copied. A null list makes
        // later adds and toString throw NullPointerException.
        this.resultDocuments = (resultDocuments == null || resultDocuments instanceof ArrayList)
                ? (ArrayList) resultDocuments : new ArrayList(resultDocuments);
    }

    /**
     * Retrieve the list of result documents
     * 
     * @return the list of result documents
     */
    public ArrayList getResultDocuments() {
        return this.resultDocuments;
    }

    /**
     * Constructs a string value of this rule.
     * 
     * @return The created string value of this rule.
     */
    public String toString() {
        StringBuffer sbRule = new StringBuffer(40);
        // The parent's text comes first. Each document's own text follows back to back, with no
        // separator added here.
        sbRule.append(super.toString());
        // Add all relevant manual result documents
        sbRule.append("Defined result documents:\n");
        Iterator itResultDocuments = this.getResultDocuments().iterator();
        while (itResultDocuments.hasNext()) {
            sbRule.append(((ResultDocument) itResultDocuments.next()).toString());
        }

        return sbRule.toString();
    }
}
