package com.torbetia.aci.services;

import com.torbetia.aci.AciAction;
import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.AciResponse;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.DiSHException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * <code>UsageStatisticsService</code> is a skeleton implementation of those functions exposed by <i>DiSH ACI</i> that
 * are related to the accessing of statistical information.
 * </p>
 * <p>
 * The skeleton UsageStatisticsService does not actually promise to store or provide statistics at any point, but rather
 * provides the basic ACI actions for queying or manipulating them.
 * </p>
 */
class UsageStatisticsService extends AciService implements UsageStatisticsFunctionality {
	/** Log for this class. */
	private final Log log = LogFactory.getLog(UsageStatisticsService.class);

	/**
	 * Empty constructor.
	 */
	public UsageStatisticsService() {
		// Connection details are left to AciService. This class keeps no state of its own beyond
		// its log.
		super();
	}

	/**
	 * Constructor that creates a UsageStatisticsService object from a given set of ACI connection details.
	 *
	 * @param	aciServiceDetails	ACI server details to be used as the basis for this service.
	 */
	public UsageStatisticsService(AciConnectionDetails aciServiceDetails) {
		// The details are handed to AciService unchanged. Every action below is executed through
		// that base class.
		super(aciServiceDetails);
	}

	/**
	 * Deletes some or all of the usage statistics that DiSH has recorded. To clear all usage statistics,
	 * use {@link #clearUsageStatistics()}.
	 *
	 * @param	parameters	A list of parameters modifying this action.
	 * @see #clearUsageStatistics()
	 * @throws	AciException	Allows any {@link AciException}s to be propogated upwards.
	 * @see	AciException
	 */
	public void deleteUsageStatistics(List parameters) throws AciException {
		log.trace("deleteUsageStatistics() called...");

		// Create the action and populate the parameters
		AciAction deleteUsageStatisticsAction = new AciAction("DeleteUsageStatistics");
		// The caller's list is handed over as given and nothing is added to it. The getTop methods
		// differ: they append a Statistic parameter to the list they receive.
		deleteUsageStatisticsAction.setParameters(parameters);

		// Execute the action
		if(log.isDebugEnabled()) {
			log.debug("Executing the DeleteUsageStatistics action...");
		}
		// Only errors matter for this action. The response is checked and then dropped, so a
		// server error surfaces as a DiSHException and success returns nothing.
		checkResponse(executeAction(deleteUsageStatisticsAction));
	}

	/**
	 * Clears all usage statistics that DiSH has recorded.
	 *
	 * @throws	AciException	Allows any {@link AciException}s to be propogated upwards.
	 * @see #deleteUsageStatistics(List)
	 * @see	AciException
	 */
	public void clearUsageStatistics() throws AciException {
		// This action is sent with no parameters at all. Use deleteUsageStatistics to narrow what
		// is removed.
		log.trace("clearUsageStatistics() called...");

		// Create the action
		AciAction clearUsageStatisticsAction = new AciAction("ClearUsageStatistics");

		// Execute the action
		if(log.isDebugEnabled()) {
			log.debug("Executing the ClearUsageStatistics action...");
		}
		// As with delete, the response is checked only for an error and then discarded.
		checkResponse(executeAction(clearUsageStatisticsAction));
	}

	/**
	 * Stores the current in-memory usage statistics on the disk.
	 *
	 * @param	parameters	A list of parameters modifying this action.
	 * @throws	AciException	Allows any {@link AciException}s to be propogated upwards.
	 * @see	AciException
	 */
	public void storeUsageStatistics(List parameters) throws AciException {
		log.trace("storeUsageStatistics() called...");

		// Create the action and populate the parameters
		AciAction storeUsageStatisticsAction = new AciAction("StoreUsageStatistics");
		// The list is passed through as given. Nothing is appended to it here.
		storeUsageStatisticsAction.setParameters(parameters);

		// Execute the action
		if(log.isDebugEnabled()) {
			log.debug("Executing the StoreUsageStatistics action...");
		}
		// A server error becomes a DiSHException. Otherwise the call returns nothing.
		checkResponse(executeAction(storeUsageStatisticsAction));
	}

	/**
	 * Retrieves usage statistical information in a raw format.
	 *
	 * @param	parameters	A list of parameters modifying this action.
	 * @return	The XML response from the server. Refer to the <i>UsageStatistics</i> document in the official <i>DiSH ACI</i>
	 *          API documentation provided as part of Autonomy IDOL for more information about the structure of the returned
	 *          response.
	 * @throws	AciException	Allows any {@link AciException}s to be propogated upwards.
	 * @see	AciResponse 
	 * @see	AciException
	 */
	public AciResponse getUsageStatistics(List parameters) throws AciException {
		log.trace("getUsageStatistics() called...");

		// Create the action and populate the parameters
		AciAction getUsageStatisticsAction = new AciAction("GetUsageStatistics");
		getUsageStatisticsAction.setParameters(parameters);

		// Execute the action
		if(log.isDebugEnabled()) {
			log.debug("Executing the GetUsageStatistics action...");
		}
		// The response is checked before it is returned. Every getTop method therefore parses only
		// a response the server did not flag as an error; a flagged one arrives as a DiSHException
		// instead.
		AciResponse response = executeAction(getUsageStatisticsAction);
		checkResponse(response);

		// The whole response is returned. Each getTop method picks out just one section of it.
		return response;
	}

	/**
	 * This overload serves callers typed on ArrayList. The cast to List selects the List overload
	 * below. Without it, this call would resolve to itself and recurse until the stack overflows.
	 */
	public ArrayList getTopQueries(ArrayList parameters) throws AciException {
		// The cast back to ArrayList holds because the List overload always returns the ArrayList
		// it builds itself. That list is never null, even when the response has no rows.
		return (ArrayList)getTopQueries((List)parameters);
	}

	/**
	 * <p>
	 * Retrieves the most frequently searched queries. This action is a specialized version of the {@link #getUsageStatistics(List)}
 	 * action in which the only statistical information that is returned is the most frequently searched queries.
 	 * </p>
 	 * <p>
 	 * This method is a wrapper around the <i>GetUsageStatistics</i> action, and returns the
 	 * <code>&lt;autn:StatisticsTopQueries&gt;</code> part of the overall response in a simple tabulated structure by parsing the returned XML.
 	 * </p>
 	 * <p>
 	 * For more information about the full response structure, please refer to the <i>UsageStatistics</i>
 	 * document in the official <i>DiSH ACI</i> API documentation provided as part of Autonomy IDOL.
 	 * </p>
 	 *
 	 * @param	parameters	A list of parameters modifying this action.
	 * @return	A <b>List</b> containing all of the returned top queries. Each element in the list is itself a <b>List</b>, representing a
	 *          row in a tabulated response where each field in the response is represented by a single value. The order of fields in a
	 *          row is:
	 *          <table>
	 *          	<tr><td>Field position</td><td>Description</td></tr>
	 *          	<tr><td>0</td><td>The query text</td></tr>
	 *          	<tr><td>1</td><td>The number of times the query has been searched.</td></tr>
	 *          </table>
 	 * @throws	AciException	Allows any {@link AciException}s to be propogated upwards.
 	 * @see	AciResponse 
 	 * @see	AciException
 	 * @see #getUsageStatistics(List)
 	 * @see UsageStatisticsFunctionality#getTopQueries(List)
	 */
	public List getTopQueries(List parameters) throws AciException {
		// Rows follow the order of the autn:TopQuery elements in the response. No sorting,
		// filtering or de-duplication happens here.
		log.trace("getTopQueries() called...");

		// Create an ArrayList to store all the results
		ArrayList topQueries = new ArrayList();

		// Add the statistic type to the parameter set, creating a new one if none have been given
		if(parameters == null) {
			// Capacity 1 is enough, because the only entry this method ever adds is the Statistic
			// parameter.
			parameters = new ArrayList(1);
		}
		// This appends to the caller's own list, not to a copy. After the call, that list holds an
		// extra Statistic=TopQueries entry, and each further call with the same list adds another.
		// A list that does not support add throws UnsupportedOperationException here, before
		// anything is sent.
		parameters.add(new ActionParameter("Statistic", "TopQueries"));

		// Execute the action and store the response
		AciResponse response = getUsageStatistics(parameters);

		// Ensure we have a response to work on before continuing
		if(response != null) {
			
			// Process the top quries
			log.debug("Processing the top querries results...");
			// A null response or a missing section is not treated as an error. The method then
			// returns an empty list rather than null.
			AciResponse acirTopQueries = response.findFirstOccurrence("autn:StatisticsTopQueries");
			if(acirTopQueries != null) {

				// Process each of the available top querries
				AciResponse acirTopQuery = acirTopQueries.findFirstOccurrence("autn:TopQuery");
				// Each row always has exactly two entries: the query text, then the count. A tag
				// absent from an element yields an empty string rather than null, so positions
				// never shift. The count stays the server's text and is not parsed, so an empty or
				// non-numeric value passes through as it is. The loop ends when next finds no
				// further autn:TopQuery element.
				while(acirTopQuery != null) {

					// Create a new ArrayList to store this row's data
					ArrayList alRowData = new ArrayList();

					// Append the query text to the row
					alRowData.add(acirTopQuery.getTagValue("autn:QueryText", ""));

					// Append the query count to the row
					alRowData.add(acirTopQuery.getTagValue("autn:Count", ""));

					// Finally append the row to the top queries ArrayList
					topQueries.add(alRowData);

					// Now process the next top query
					acirTopQuery = acirTopQuery.next("autn:TopQuery");
				}
			}
		}

		// Return the ArrayList of results
		return topQueries;
	}



	/**
	 * This is the same ArrayList overload as for getTopQueries. The List cast avoids
	 * self-recursion, and the return cast holds because the List overload always returns an
	 * ArrayList.
	 */
	public ArrayList getTopSuggestions(ArrayList parameters) throws AciException {
		return (ArrayList)getTopSuggestions((List)parameters);
	}

	/**
	 * <p>
	 * Retrieves the most frequently searched suggestions. This action is a specialized version of the
	 * {@link #getUsageStatistics(List)} action in which the only statistical information that is returned is the most
	 * frequently searched suggestions.
	 * </p>
	 * <p>
	 * This method is a wrapper around the <i>GetUsageStatistics</i> action, and returns the
	 * <code>&lt;autn:StatisticsTopSuggestions&gt;</code> part of the overall response in a simple tabulated structure by parsing the returned XML.
	 * </p>
	 * <p>
	 * For more information about the full response structure, please refer to the <i>UsageStatistics</i>
	 * document in the official <i>DiSH ACI</i> API documentation provided as part of Autonomy IDOL.
	 * </p>
	 *
	 * @param	parameters	A list of parameters modifying this action.
	 * @return	A <b>List</b> containing all of the returned top suggestions. Each element in the list is itself a <b>List</b>, representing a
	 *          row in a tabulated response where each field in the response is represented by a single value. The order of fields in a
	 *          row is:
	 *          <table>
	 *          	<tr><td>Field position</td><td>Description</td></tr>
	 *          	<tr><td>0</td><td>The document in the top results table that is suggestible</td></tr>
	 *          	<tr><td>1</td><td>The number of times the suggestion has been searched.</td></tr>
	 *          </table>
	 * @throws	AciException	Allows any {@link AciException}s to be propogated upwards.
	 * @see	AciResponse 
	 * @see	AciException
	 * @see #getUsageStatistics(List)
	 * @see UsageStatisticsFunctionality#getTopSuggestions(List)
	 */
	public List getTopSuggestions(List parameters) throws AciException {
		log.trace("getTopSuggestions() called...");

		// Create an ArrayList to store all the results
		ArrayList topSuggestions = new ArrayList();

		// Add the statistic type to the parameter set, creating a new one if none have been given
		if(parameters == null) {
			parameters = new ArrayList(1);
		}
		// Appended to the caller's own list, as in getTopQueries. Each reuse of that list adds
		// another entry.
		parameters.add(new ActionParameter("Statistic", "TopSuggestions"));

		// Execute the action and store the response
		AciResponse response = getUsageStatistics(parameters);

		// Ensure we have a response to work on before continuing
		if(response != null) {
			
			// Process the top suggestions
			log.debug("Processing the top suggestions results...");
			// When this section is absent, the result is an empty list, not null.
			AciResponse acirTopSuggestions = response.findFirstOccurrence("autn:StatisticsTopSuggestions");
			if(acirTopSuggestions != null) {

				// Process each of the available top suggestions
				AciResponse acirTopSuggestion = acirTopSuggestions.findFirstOccurrence("autn:TopSuggestion");
				// Column 0 comes from autn:SuggestReference and column 1 from autn:Count. Missing
				// tags give empty strings, so every row keeps exactly two entries.
				while(acirTopSuggestion != null) {

					// Create a new ArrayList to store this row's data
					ArrayList alRowData = new ArrayList();

					// Append the suggest reference to the row
					alRowData.add(acirTopSuggestion.getTagValue("autn:SuggestReference", ""));

					// Append the suggestion count to the row
					alRowData.add(acirTopSuggestion.getTagValue("autn:Count", ""));

					// Finally append the row to the top suggestions ArrayList
					topSuggestions.add(alRowData);

					// Now process the next top suggestion
					acirTopSuggestion = acirTopSuggestion.next("autn:TopSuggestion");
				}
			}
		}

		// Return the ArrayList of results
		return topSuggestions;
	}
		
	/**
	 * This ArrayList overload delegates through the List cast. The return cast is valid because
	 * the List overload always builds an ArrayList.
	 */
	public ArrayList getTopDatabaseSuggestions(ArrayList parameters) throws AciException {
		return (ArrayList)getTopDatabaseSuggestions((List)parameters);
	}

	/**
	 * <p>
	 * Retrieves the most frequently searched database suggestions. This action is a specialized version of the
	 * {@link #getUsageStatistics(List)} action in which the only statistical information that is returned is the most
	 * frequently searched suggestions used in the QuerySuggestions action.
	 * </p>
	 * <p>
	 * This method is a wrapper around the <i>GetUsageStatistics</i> action, and returns the
	 * <code>&lt;autn:StatisticsTopDatabaseSuggestions&gt;</code> part of the overall response in a simple tabulated structure by parsing the returned XML.
	 * </p>
	 * <p>
	 * For more information about the full response structure, please refer to the <i>UsageStatistics</i>
	 * document in the official <i>DiSH ACI</i> API documentation provided as part of Autonomy IDOL.
	 * </p>
	 *
	 * @param	parameters	A list of parameters modifying this action.
	 * @return	An <b>List</b> containing all of the returned top database suggestions. Each element in the list is itself a <b>List</b>, representing a
	 *          row in a tabulated response where each field in the response is represented by a single value. The order of fields in a
	 *          row is:
	 *          <table>
	 *          	<tr><td>Field position</td><td>Description</td></tr>
	 *          	<tr><td>0</td><td>The document in the top results table that is suggestible</td></tr>
	 *          	<tr><td>1</td><td>The number of times the suggestion has been searched.</td></tr>
	 *          </table>
	 * @throws	AciException	Allows any {@link AciException}s to be propogated upwards.
	 * @see	AciResponse 
	 * @see	AciException
	 * @see #getUsageStatistics(List)
	 * @see UsageStatisticsFunctionality#getTopDatabaseSuggestions(List)
	 */
	public List getTopDatabaseSuggestions(List parameters) throws AciException {
		log.trace("getTopDatabaseSuggestions() called...");

		// Create an ArrayList to store all the results
		ArrayList topDatabaseSuggestions = new ArrayList();

		// Add the statistic type to the parameter set, creating a new one if none have been given
		if(parameters == null) {
			parameters = new ArrayList(1);
		}
		// TopDatabaseSuggestions is added to the caller's list, which keeps the entry after the
		// call returns.
		parameters.add(new ActionParameter("Statistic", "TopDatabaseSuggestions"));

		// Execute the action and store the response
		AciResponse response = getUsageStatistics(parameters);

		// Ensure we have a response to work on before continuing
		if(response != null) {
			
			// Process the top database suggestions
			log.debug("Processing the top database suggestions results...");
			// An absent section or a null response yields an empty list.
			AciResponse acirTopDatabaseSuggestions = response.findFirstOccurrence("autn:StatisticsTopDatabaseSuggestions");
			if(acirTopDatabaseSuggestions != null) {

				// Process each of the available top database suggestions
				AciResponse acirTopDatabaseSuggestion = acirTopDatabaseSuggestions.findFirstOccurrence("autn:TopDatabaseSuggestion");
				// Column 0 is read from autn:Suggestion and column 1 from autn:Count. Both default
				// to an empty string, so each row always has two entries.
				while(acirTopDatabaseSuggestion != null) {

					// Create a new ArrayList to store this row's data
					ArrayList alRowData = new ArrayList();

					// Append the suggestion to the row
					alRowData.add(acirTopDatabaseSuggestion.getTagValue("autn:Suggestion", ""));

					// Append the suggestion count to the row
					alRowData.add(acirTopDatabaseSuggestion.getTagValue("autn:Count", ""));

					// Finally append the row to the top database suggestions ArrayList
					topDatabaseSuggestions.add(alRowData);

					// Now process the next top database suggestion
					acirTopDatabaseSuggestion = acirTopDatabaseSuggestion.next("autn:TopDatabaseSuggestion");
				}
			}
		}

		// Return the ArrayList of results
		return topDatabaseSuggestions;
	}
	
	/**
	 * This is the ArrayList overload. The List cast picks the overload below instead of recursing
	 * into this one.
	 */
	public ArrayList getTopZeroHits(ArrayList parameters) throws AciException {
		return (ArrayList)getTopZeroHits((List)parameters);
	}

	/**
	 * <p>
	 * Retrieves the most frequently searched queries that resulted in no hits. This action is a specialized version
	 * of the {@link #getUsageStatistics(List)} action in which the only statistical information that is returned is the most
	 * frequently searched terms that resulted in no hits.
	 * </p>
	 * <p>
	 * This method is a wrapper around the <i>GetUsageStatistics</i> action, and returns the
	 * <code>&lt;autn:StatisticsTopQueriesWithNoHits&gt;</code> part of the overall response in a simple tabulated structure by parsing the returned XML.
	 * </p>
	 * <p>
	 * For more information about the full response structure, please refer to the <i>UsageStatistics</i>
	 * document in the official <i>DiSH ACI</i> API documentation provided as part of Autonomy IDOL.
	 * </p>
	 *
	 * @param	parameters	A list of parameters modifying this action.
	 * @return	An <b>List</b> containing all of the returned top zero hits. Each element in the list is itself a <b>List</b>, representing a
	 *          row in a tabulated response where each field in the response is represented by a single value. The order of fields in a
	 *          row is:
	 *          <table>
	 *          	<tr><td>Field position</td><td>Description</td></tr>
	 *          	<tr><td>0</td><td>The query text</td></tr>
	 *          	<tr><td>1</td><td>The number of times the query has been searched.</td></tr>
	 *          </table>
	 * @throws	AciException	Allows any {@link AciException}s to be propogated upwards.
	 * @see	AciResponse 
	 * @see	AciException
	 * @see #getUsageStatistics(List)
	 * @see UsageStatisticsFunctionality#getTopZeroHits(List)
	 */
	public List getTopZeroHits(List parameters) throws AciException {
		log.trace("getTopZeroHits() called...");

		// Create an ArrayList to store all the results
		ArrayList alTopZeroHits = new ArrayList();

		// Add the statistic type to the parameter set, creating a new one if none have been given
		if(parameters == null) {
			parameters = new ArrayList(1);
		}
		// The server's name for this statistic is TopQueriesWithNoHits, not the method's name. The
		// same string, with the Statistics prefix, names the section read below. As elsewhere, the
		// entry stays in the caller's list.
		parameters.add(new ActionParameter("Statistic", "TopQueriesWithNoHits"));

		// Execute the action and store the response
		AciResponse response = getUsageStatistics(parameters);

		// Ensure we have a response to work on before continuing
		if(response != null) {
			
			// Process the top zero hits
			log.debug("Processing the top zero hits results...");
			// Without this section the method returns an empty list.
			AciResponse acirTopZeroHits = response.findFirstOccurrence("autn:StatisticsTopQueriesWithNoHits");
			if(acirTopZeroHits != null) {

				// Process each of the available top zero hits
				AciResponse acirTopQuery = acirTopZeroHits.findFirstOccurrence("autn:TopQuery");
				// Rows here use the autn:TopQuery element name, the same as in getTopQueries; only
				// the enclosing section differs. Both methods therefore yield rows of the same
				// shape: query text at 0, count at 1, with empty strings for missing tags.
				while(acirTopQuery != null) {

					// Create a new ArrayList to store this row's data
					ArrayList alRowData = new ArrayList();

					// Append the query text to the row
					alRowData.add(acirTopQuery.getTagValue("autn:QueryText", ""));
					
					// Append the query count to the row
					alRowData.add(acirTopQuery.getTagValue("autn:Count", ""));

					// Finally append the row to the top zero hits ArrayList
					alTopZeroHits.add(alRowData);

					// Now process the next top zero hit
					acirTopQuery = acirTopQuery.next("autn:TopQuery");
				}
			}
		}

		// Return the ArrayList of results
		return alTopZeroHits;
	}


	/**
	 * This is the ArrayList overload. The List cast avoids recursion, and the result is always an
	 * ArrayList.
	 */
	public ArrayList getTopRules(ArrayList parameters) throws AciException {
		return (ArrayList)getTopRules((List)parameters);
	}

	/**
	 * <p>
	 * Retrieves the most frequently triggered rules. This action is a specialized version
	 * of the {@link #getUsageStatistics(List)} action in which the only statistical information that is returned is the most
	 * frequently triggered rules.
	 * </p>
	 * <p>
	 * This method is a wrapper around the <i>GetUsageStatistics</i> action, and returns the
	 * <code>&lt;autn:StatisticsTopRules&gt;</code> part of the overall response in a simple tabulated structure by parsing the returned XML.
	 * </p>
	 * <p>
	 * For more information about the full response structure, please refer to the <i>UsageStatistics</i>
	 * document in the official <i>DiSH ACI</i> API documentation provided as part of Autonomy IDOL.
	 * </p>
	 *
	 * @param	parameters	A list of parameters modifying this action.
	 * @return	An <b>List</b> containing all of the returned top triggered rules. Each entry in the list is itself a <b>List</b>, representing a
	 *          row in a tabulated response where each field in the response is represented by a single value. The order of fields in a
	 *          row is:
	 *          <table>
	 *          	<tr><td>Field position</td><td>Description</td></tr>
	 *          	<tr><td>0</td><td>The triggered rule name</td></tr>
	 *          	<tr><td>1</td><td>The number of times the rule has been triggered.</td></tr>
	 *          </table>
	 * @throws	AciException	Allows any {@link AciException}s to be propogated upwards.
	 * @see	AciResponse 
	 * @see	AciException
	 * @see #getUsageStatistics(List)
	 * @see UsageStatisticsFunctionality#getTopRules(List)
	 */	
	public List getTopRules(List parameters) throws AciException {
		log.trace("getTopRules() called...");

		// Create an ArrayList to store all the results
		ArrayList alTopRules = new ArrayList();

		// Add the statistic type to the parameter set, creating a new one if none have been given
		if(parameters == null) {
			parameters = new ArrayList(1);
		}
		// TopRules is appended to the caller's list and remains there afterwards.
		parameters.add(new ActionParameter("Statistic", "TopRules"));

		// Execute the action and store the response
		AciResponse response = getUsageStatistics(parameters);

		// Ensure we have a response to work on before continuing
		if(response != null) {
			
			// Process the top rules
			log.debug("Processing the top rules results...");
			// A missing section leaves the result empty rather than null.
			AciResponse acirTopRules = response.findFirstOccurrence("autn:StatisticsTopRules");
			if(acirTopRules != null) {

				// Process each of the available top rules
				AciResponse acirTopRule = acirTopRules.findFirstOccurrence("autn:TopRule");
				// Column 0 is autn:Rule and column 1 is autn:Count, both kept as text. Missing
				// tags become empty strings, so each row has exactly two entries.
				while(acirTopRule != null) {

					// Create a new ArrayList to store this row's data
					ArrayList alRowData = new ArrayList();

					// Append the rule name to the row
					alRowData.add(acirTopRule.getTagValue("autn:Rule", ""));
					
					// Append the rule count to the row
					alRowData.add(acirTopRule.getTagValue("autn:Count", ""));

					// Finally append the row to the top rules ArrayList
					alTopRules.add(alRowData);

					// Now process the next top rule
					acirTopRule = acirTopRule.next("autn:TopRule");
				}
			}
		}

		// Return the ArrayList of results
		return alTopRules;
	}


	/**
	 * This is the ArrayList overload. The List cast selects the overload below, and the returned
	 * list is always an ArrayList.
	 */
	public ArrayList getTopCorrections(ArrayList parameters) throws AciException {
		return (ArrayList)getTopCorrections((List)parameters);
	}

	/**
	 * <p>
	 * Retrieves the most frequently used corrections. This action is a specialized version
	 * of the {@link #getUsageStatistics(List)} action in which the only statistical information that is returned is the most
	 * frequently used corrections.
	 * </p>
	 * <p>
	 * This method is a wrapper around the <i>GetUsageStatistics</i> action, and returns the
	 * <code>&lt;autn:StatisticsTopCorrections&gt;</code> part of the overall response in a simple tabulated structure by parsing the returned XML.
	 * </p>
	 * <p>
	 * For more information about the full response structure, please refer to the <i>UsageStatistics</i>
	 * document in the official <i>DiSH ACI</i> API documentation provided as part of Autonomy IDOL.
	 * </p>
	 *
	 * @param	parameters	A list of parameters modifying this action.
	 * @return	An <b>List</b> containing all of the returned top corrections. Each entry in the list is itself a <b>List</b>, representing a
	 *          row in a tabulated response where each field in the response is represented by a single value. The order of fields in a
	 *          row is:
	 *          <table>
	 *          	<tr><td>Field position</td><td>Description</td></tr>
	 *          	<tr><td>0</td><td>Query text that the correction was applied to</td></tr>
	 *          	<tr><td>1</td><td>The correction statistic</td></tr>
	 *          	<tr><td>2</td><td>The number of times the correction has been used.</td></tr>
	 *          </table>
	 * @throws	AciException	Allows any {@link AciException}s to be propogated upwards.
	 * @see	AciResponse 
	 * @see	AciException
	 * @see #getUsageStatistics(List)
	 * @see UsageStatisticsFunctionality#getTopCorrections(List)
	 */	
	public List getTopCorrections(List parameters) throws AciException {
		log.trace("getTopCorrections() called...");

		// Create an ArrayList to store all the results
		ArrayList alTopCorrections = new ArrayList();

		// Add the statistic type to the parameter set, creating a new one if none have been given
		if(parameters == null) {
			parameters = new ArrayList(1);
		}
		// TopCorrections is appended to the caller's list and stays there after the call.
		parameters.add(new ActionParameter("Statistic", "TopCorrections"));

		// Execute the action and store the response
		AciResponse response = getUsageStatistics(parameters);

		// Ensure we have a response to work on before continuing
		if(response != null) {
			
			// Process the top corrections
			log.debug("Processing the top corrections results...");
			// Without this section the method returns an empty list.
			AciResponse acirTopCorrections = response.findFirstOccurrence("autn:StatisticsTopCorrections");
			if(acirTopCorrections != null) {

				// Process each of the available top corrections
				AciResponse acirTopCorrection = acirTopCorrections.findFirstOccurrence("autn:TopCorrection");
				// Unlike most statistics here, rows have three entries: autn:QueryText at 0,
				// autn:Correction at 1 and autn:Count at 2. Each defaults to an empty string, so
				// the count is always found at index 2.
				while(acirTopCorrection != null) {

					// Create a new ArrayList to store this row's data
					ArrayList alRowData = new ArrayList();

					// Append the query text to the row
					alRowData.add(acirTopCorrection.getTagValue("autn:QueryText", ""));
					
					// Append the correction statistic to the row
					alRowData.add(acirTopCorrection.getTagValue("autn:Correction", ""));

					// Append the correction count to the row
					alRowData.add(acirTopCorrection.getTagValue("autn:Count", ""));

					// Finally append the row to the top corrections ArrayList
					alTopCorrections.add(alRowData);

					// Now process the next top correction
					acirTopCorrection = acirTopCorrection.next("autn:TopCorrection");
				}
			}
		}

		// Return the ArrayList of results
		return alTopCorrections;
	}


	/**
	 * This is the ArrayList overload. The List cast prevents self-recursion, and the return cast
	 * holds because an ArrayList is always built.
	 */
	public ArrayList getProfileSuggestions(ArrayList parameters) throws AciException {
		return (ArrayList)getProfileSuggestions((List)parameters);
	}

	/**
	 * <p>
	 * Retrieves the most frequently suggested documents from profiles. This action is a specialized version
	 * of the {@link #getUsageStatistics(List)} action in which the only statistical information that is returned is the most
	 * frequently suggested documents from profiles.
	 * </p>
	 * <p>
	 * This method is a wrapper around the <i>GetUsageStatistics</i> action, and returns the
	 * <code>&lt;autn:StatisticsTopProfileSuggestions&gt;</code> part of the overall response in a simple tabulated structure by parsing the returned XML.
	 * </p>
	 * <p>
	 * For more information about the full response structure, please refer to the <i>UsageStatistics</i>
	 * document in the official <i>DiSH ACI</i> API documentation provided as part of Autonomy IDOL.
	 * </p>
	 *
	 * @param	parameters	A list of parameters modifying this action.
	 * @return	An <b>List</b> containing all of the returned profile suggestions. Each entry in the list is itself a <b>List</b>, representing a
	 *          row in a tabulated response where each field in the response is represented by a single value. The order of fields in a
	 *          row is:
	 *          <table>
	 *          	<tr><td>Field position</td><td>Description</td></tr>
	 *          	<tr><td>0</td><td>The suggest title</td></tr>
	 *          	<tr><td>1</td><td>The suggest field as reference</td></tr>
	 *          	<tr><td>2</td><td>The &lt;profile, suggest_links&gt; statistic</td></tr>
	 *          	<tr><td>3</td><td>The number of times the suggestion has been retrieved from the profile.</td></tr>
	 *          </table>
	 * @throws	AciException	Allows any {@link AciException}s to be propogated upwards.
	 * @see	AciResponse 
	 * @see	AciException
	 * @see #getUsageStatistics(List)
	 * @see UsageStatisticsFunctionality#getProfileSuggestions(List)
	 */
	public List getProfileSuggestions(List parameters) throws AciException {
		log.trace("getProfileSuggestions() called...");

		// Create an ArrayList to store all the results
		ArrayList alProfileSuggestions = new ArrayList();

		// Add the statistic type to the parameter set, creating a new one if none have been given
		if(parameters == null) {
			parameters = new ArrayList(1);
		}
		// The statistic is named TopProfileSuggestions, not ProfileSuggestions. It is appended to
		// the caller's own list.
		parameters.add(new ActionParameter("Statistic", "TopProfileSuggestions"));

		// Execute the action and store the response
		AciResponse response = getUsageStatistics(parameters);

		// Ensure we have a response to work on before continuing
		if(response != null) {
			
			// Process the profile suggestions
			log.debug("Processing the profile suggestions results...");
			// A null response or an absent section yields an empty list.
			AciResponse acirProfileSuggestions = response.findFirstOccurrence("autn:StatisticsTopProfileSuggestions");
			if(acirProfileSuggestions != null) {

				// Process each of the available profile suggestions
				AciResponse acirProfileSuggestion = acirProfileSuggestions.findFirstOccurrence("autn:TopProfileSuggestion");
				// Rows have four entries in a fixed order: autn:SuggestTitle,
				// autn:SuggestReference, autn:SuggestLinks, autn:Count. Missing tags become empty
				// strings, so the count is always at index 3.
				while(acirProfileSuggestion != null) {

					// Create a new ArrayList to store this row's data
					ArrayList alRowData = new ArrayList();

					// Append the profile suggestion title to the row
					alRowData.add(acirProfileSuggestion.getTagValue("autn:SuggestTitle", ""));

					// Append the suggest reference to the row
					alRowData.add(acirProfileSuggestion.getTagValue("autn:SuggestReference", ""));
					
					// Append the profile suggestion statistic to the row
					alRowData.add(acirProfileSuggestion.getTagValue("autn:SuggestLinks", ""));

					// Append the profile suggestion count to the row
					alRowData.add(acirProfileSuggestion.getTagValue("autn:Count", ""));

					// Finally append the row to the top profile suggestions ArrayList
					alProfileSuggestions.add(alRowData);

					// Now process the next top profile suggestion
					acirProfileSuggestion = acirProfileSuggestion.next("autn:TopProfileSuggestion");
				}
			}
		}

		// Return the ArrayList of results
		return alProfileSuggestions;
	}


	/**
	 * This is the ArrayList overload. The List cast selects the overload below, which always
	 * returns an ArrayList.
	 */
	public ArrayList getProfileQueries(ArrayList parameters) throws AciException {
		return (ArrayList)getProfileQueries((List)parameters);
	}

	/**
	 * <p>
	 * Retrieves the top profiled queries. This action is a specialized version
	 * of the {@link #getUsageStatistics(List)} action in which the only statistical information that is returned is the
	 * top profiled queries.
	 * </p>
	 * <p>
	 * This method is a wrapper around the <i>GetUsageStatistics</i> action, and returns the
	 * <code>&lt;autn:StatisticsTopProfileQueries&gt;</code> part of the overall response in a simple tabulated structure by parsing the returned XML.
	 * </p>
	 * <p>
	 * For more information about the full response structure, please refer to the <i>UsageStatistics</i>
	 * document in the official <i>DiSH ACI</i> API documentation provided as part of Autonomy IDOL.
	 * </p>
	 *
	 * @param	parameters	A list of parameters modifying this action.
	 * @return	An <b>List</b> containing all of the returned queries that matched profiles. Each entry in the list is itself a <b>List</b>, representing a
	 *          row in a tabulated response where each field in the response is represented by a single value. The order of fields in a
	 *          row is:
	 *          <table>
	 *          	<tr><td>Field position</td><td>Description</td></tr>
	 *          	<tr><td>0</td><td>The query term</td></tr>
	 *          	<tr><td>1</td><td>The number of times the query has been submitted, and therefore matched a profile.</td></tr>
	 *          </table>
	 * @throws	AciException	Allows any {@link AciException}s to be propogated upwards.
	 * @see	AciResponse 
	 * @see	AciException
	 * @see #getUsageStatistics(List)
	 * @see UsageStatisticsFunctionality#getProfileQueries(List)
	 */
	public List getProfileQueries(List parameters) throws AciException {
		log.trace("getProfileQueries() called...");

		// Create an ArrayList to store all the results
		ArrayList profileQueries = new ArrayList();

		// Add the statistic type to the parameter set, creating a new one if none have been given
		if(parameters == null) {
			parameters = new ArrayList(1);
		}
		// The statistic is named TopProfileQueries, not ProfileQueries. It is added to the
		// caller's list and kept there.
		parameters.add(new ActionParameter("Statistic", "TopProfileQueries"));

		// Execute the action and store the response
		AciResponse response = getUsageStatistics(parameters);

		// Ensure we have a response to work on before continuing
		if(response != null) {
			
			// Process the profile queries
			log.debug("Processing the profile queries results...");
			// When this section is absent, the method returns an empty list.
			AciResponse acirProfileQueries = response.findFirstOccurrence("autn:StatisticsTopProfileQueries");
			if(acirProfileQueries != null) {

				// Process each of the available profile queries
				AciResponse acirProfileQuery = acirProfileQueries.findFirstOccurrence("autn:TopProfileQuery");
				// Column 0 is autn:QueryText and column 1 is autn:Count, the same layout as
				// getTopQueries, but read from autn:TopProfileQuery elements. Missing tags give
				// empty strings.
				while(acirProfileQuery != null) {

					// Create a new ArrayList to store this row's data
					ArrayList alRowData = new ArrayList();

					// Append the query term to the row
					alRowData.add(acirProfileQuery.getTagValue("autn:QueryText", ""));

					// Append the profile query count to the row
					alRowData.add(acirProfileQuery.getTagValue("autn:Count", ""));

					// Finally append the row to the top profile queries ArrayList
					profileQueries.add(alRowData);

					// Now process the next top profile query
					acirProfileQuery = acirProfileQuery.next("autn:TopProfileQuery");
				}
			}
		}

		// Return the ArrayList of results
		return profileQueries;
	}


	/**
	 * Checks the <b>AciResponse</b> for any errors from the server, handling the errors as required.
	 *
	 * @param	response	The response to check
	 * @throws	DiSHException	If the <i>DiSH ACI</i> server returned an error attribute at the top-level of this
	 *                                           response then this is converted into an overall <b>DiSHException</b>.
	 * @see DiSHException
	 */
	private void checkResponse(AciResponse response) throws DiSHException {
		// The checker returns null when the response carries no error. Otherwise the exception it
		// built is thrown here, so callers see a DiSHException rather than a returned error
		// object.
		DiSHException exception = DiSHResponseChecker.check(response);
		if(exception != null) { throw exception; }
	}
}
