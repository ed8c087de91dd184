package com.torbetia.aci.services;

import com.torbetia.aci.businessobjects.IQLQuery;
import com.torbetia.aci.businessobjects.IQLRule;
import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.exceptions.AciException;

import java.util.ArrayList;

/**
 * IQLFunctionality
 * <p/>
 * A container interface to define the methods comprising 'IQL'. This is
 * implemented by a class, which encapsulates the functionality for the client
 * (e.g. to provide management of rule creation, updates, deletions etc).
 */
public interface IQLFunctionality {
    /**
     * Get the FIRST rule with the specified title. If record title is unique in
     * the database, then this will retrieve the rule with the specified title.
     */
    public IQLRule getRule(String title) throws AciException;

    /**
     * Get a rule with a specific reference. This retrieves the rule
     * regardless of whether there are more than one with the same title.
     */
    public IQLRule getRuleByReference(String reference) throws AciException;

    /**
     * Get a list of all the stored rules (of all types)
     */
    public ArrayList getRuleList() throws AciException;

    /**
     * Create an IQL rule, generating a reference from its title if it has none
     */
    public IQLRule createRule(IQLRule rule) throws AciException;

    /**
     * Update a rule. If there is an existing rule with the same title, then that
     * rule is overwritten.
     */
    public IQLRule updateRule(IQLRule rule) throws AciException;

    /**
     * Delete a rule
     */
    public void deleteRule(IQLRule rule) throws AciException;

    /**
     * Get the rules matching the query, as a list of IQLRule objects.
     */
    public ArrayList getMatchingRules(IQLQuery query) throws AciException;

    /**
     * Runs the specified rule and obtains the resulting documents, using the
     * additional action parameters.
     *
     * @see #getRuleResults(IQLRule)
     */
    public ResultList getRuleResults(IQLRule rule, ArrayList params) throws AciException;

    /**
     * Runs the specified rule and obtains the resulting documents.
     */
    public ResultList getRuleResults(IQLRule rule) throws AciException;

    /**
     * Runs the query and gets the documents for the FIRST matching rule
     */
    public ResultList getQueryResults(IQLQuery query, ArrayList params)
            throws AciException;

    /**
     * Runs the query and gets the documents for the FIRST matching rule
     */
    public ResultList getQueryResults(IQLQuery query) throws AciException;

    /**
     * Runs the query and gets the documents for all matching rules, not only the first one
     */
    public ResultList getAllQueryResults(IQLQuery query, ArrayList params) throws AciException;

    /**
     * The rules have to be stored in a specific database. This is set in this
     * property.
     */
    public void setRulesEnsembleName(String Name);

    /**
     * Returns the database that holds the rules. Every later lookup, creation and deletion uses
     * this name, so changing it with setRulesEnsembleName makes rules stored under the previous
     * name invisible.
     */
    public String getRulesEnsembleName();
}
