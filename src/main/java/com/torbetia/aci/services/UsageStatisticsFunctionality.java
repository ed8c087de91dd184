/*
 * Declares usage-statistics operations: three void calls that delete, clear or store statistics,
 * one that returns the raw AciResponse, and eight top or profile listings, each offered as both an
 * ArrayList overload and a List overload. Every method declares only AciException.
 */
package com.torbetia.aci.services;

import com.torbetia.aci.AciResponse;
import com.torbetia.aci.exceptions.AciException;

import java.util.ArrayList;
import java.util.List;

public interface UsageStatisticsFunctionality {
     public void deleteUsageStatistics(List parameters) throws AciException;

     /**
      * Takes no parameters, unlike the delete and store calls.
      */
     public void clearUsageStatistics() throws AciException;

     public void storeUsageStatistics(List parameters) throws AciException;

     public AciResponse getUsageStatistics(List parameters) throws AciException;

     /**
      * With an ArrayList argument Java picks this overload as the more specific one, while a
      * List-typed argument picks the List form; the same holds for every pair below.
      */
     public ArrayList getTopQueries(ArrayList parameters) throws AciException;

     public List getTopQueries(List parameters) throws AciException;
    
     public ArrayList getTopSuggestions(ArrayList parameters) throws AciException;

     public List getTopSuggestions(List parameters) throws AciException;

     public ArrayList getTopDatabaseSuggestions(ArrayList parameters) throws AciException;

     public List getTopDatabaseSuggestions(List parameters) throws AciException;

     public ArrayList getTopZeroHits(ArrayList parameters) throws AciException;

     public List getTopZeroHits(List parameters) throws AciException;

     public ArrayList getTopRules(ArrayList parameters) throws AciException;

     public List getTopRules(List parameters) throws AciException;

     public ArrayList getTopCorrections(ArrayList parameters) throws AciException;

     public List getTopCorrections(List parameters) throws AciException;

     public ArrayList getProfileSuggestions(ArrayList parameters) throws AciException;

     public List getProfileSuggestions(List parameters) throws AciException;

     public ArrayList getProfileQueries(ArrayList parameters) throws AciException;

     public List getProfileQueries(List parameters) throws AciException;


}
