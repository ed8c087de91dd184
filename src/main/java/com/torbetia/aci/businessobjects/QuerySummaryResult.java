package com.torbetia.aci.businessobjects;

import java.util.ArrayList;
import java.util.List;

/**
 * Business object class representing a querysummary response from an ACI engine.
 * An object representing the search term <B>searchTerm</B> and an contained
 * array called <B>querySummaryTerms</B> of one or more term objects.
 * 
 * @see QuerySummaryTerm
 * 
 * 
 */
public class QuerySummaryResult {

 /**
  * The search term string which this QuerySummaryResult represents 
  */
 private String searchTerm;
 
 /**
  * A list of other search terms, related to the search term in searchTerm
  */
 private ArrayList querySummaryTerms;
 
 
 /** Empty constructor. Initialises searchTerm to an empty String, and 
  * querySummaryTerms to an empty ArrayList */
 public QuerySummaryResult() {
  searchTerm = "";
  querySummaryTerms = new ArrayList();
 }
 
 /** Full constructor. Initialises searchTerm and querySummaryTerms to the parameters */
 public QuerySummaryResult(String _searchTerm, List _querySummaryTerms) {
  // Neither argument is checked, so searchTerm may be null here, unlike with the empty
  // constructor.
  this.searchTerm = _searchTerm;
  // The list is kept, not copied, and must be an ArrayList or the cast throws ClassCastException.
  // Null is stored as given.
  this.querySummaryTerms = (ArrayList) _querySummaryTerms;
 }

 /** Returns the searchTerm string */
 public String getSearchTerm() {
  return searchTerm;
 }

 /** Sets the searchTerm string */
 public void setSearchTerm(String _searchTerm) {
  this.searchTerm = _searchTerm;
 }

 /** Returns the querySummaryTerms list */
 public ArrayList getQuerySummaryTerms() {
  return querySummaryTerms;
 }

 /** Sets the querySummaryTerms list */
 public void setQuerySummaryTerms(List _querySummaryTerms) {
  // Kept, not copied. It must be an ArrayList, and null is stored as given.
  this.querySummaryTerms = (ArrayList) _querySummaryTerms;
 }
  
}
