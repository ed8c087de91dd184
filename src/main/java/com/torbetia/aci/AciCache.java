/*
 * Caches ACI responses under a key built from the connection's string form plus the action's query
 * string. The constructor reads a resource bundle that sets a global maximum caching time and
 * per-action caching details. `addResultToCache` stores a response only when the action has
 * details with a positive caching time. It then sweeps out any entries that the same action
 * invalidates or that have passed their per-action time. `getCachedResult` hands an entry back
 * until it outlives either the global maximum or its action's own time. All access to
 * `cachedResults` is synchronized on that map.
 */
package com.torbetia.aci;

import com.torbetia.client.ActionCachingDetails;
import com.torbetia.utilities.CSVTokenizer;
import com.torbetia.utilities.LogFile;
import com.torbetia.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Singleton that handles caching of results from actions sent to an ACI
 * server. 
 */
public class AciCache {

	/**
	 * Base name passed to `ResourceBundle.getBundle`, so the file is found through the class path
	 * with the usual locale suffixes.
	 */
	private static final String CACHING_DETAILS_BUNDLE = "com.torbetia.aci.CachingDetails";
	

	/**
	 * Global limit in milliseconds. At 0, both lookup and storing are skipped entirely.
	 */
	private long maxCachingTime = 0;
	private LogFile logFile;
	private String logfileName;
	private boolean logging;
	/**
	 * Keyed by upper-cased action name, so lookups ignore case as long as every access goes
	 * through the two methods below.
	 */
	private final Map cachingDetailsForAction = new HashMap();
	/**
	 * Maps request key strings to `CachedResult` objects. It is read and written only inside
	 * `synchronized (cachedResults)` blocks.
	 */
	private final Map cachedResults = new HashMap();
	private static AciCache instance = new AciCache();

	/**
	 * The constructor runs once, when the static `instance` is created, so the bundle is read
	 * exactly once per class loading.
	 */
	private AciCache() {
		loadCachingDetails();
	}
	/**
	 * get the instance of the singleton
	 * @return the singleton instance
	 */
	public static AciCache getInstance() {
		return instance;
	}
	
	private void loadCachingDetails() {
		try {
		    ResourceBundle cachingDetails = ResourceBundle.getBundle(CACHING_DETAILS_BUNDLE);
			
		    // The global maximum is set before any action details are loaded, because
		    // `setCachingDetailsForAction` copies the current maximum into each detail object. An
		    // unparsable value falls back to 0, which turns caching off.
		    setMaxCachingTime(StringUtils.atoi(cachingDetails.getString("MaximumCachingTimeMS"), 0));
			
			// Actions are numbered from 0. For example, `action.count=2` reads the keys
			// `action.0.*` and `action.1.*`.
			int nActionCnt = StringUtils.atoi(cachingDetails.getString("action.count"), 0);
			for (int nActionIdx = 0; nActionIdx < nActionCnt; nActionIdx++) {
				loadActionCachingDetails(cachingDetails, nActionIdx);
			}
		} catch (MissingResourceException mre) {
			log("No caching resource bundle found, no caching will take place.");
		}
	}
	/**
	 * load the caching details for a specific action
	 * @param cachingDetails bundle holding the caching details
	 * @param nActionIdx index of the action in the bundle
	 */
	private void loadActionCachingDetails(ResourceBundle cachingDetails,
			int nActionIdx) {
		// Each of the four keys is required. `getString` throws `MissingResourceException` if any
		// one is absent.
		String sActionRef = "action." + nActionIdx;
		String sActionName = cachingDetails.getString(sActionRef + ".Name");
		ArrayList alInvalidatingActions = new CSVTokenizer(cachingDetails.getString(sActionRef + ".InvalidatingActions")).asList();				
		long nCachingTime = StringUtils.atol(cachingDetails.getString(sActionRef + ".CachingTimeMS"),0L);
		String sUniqueParam = cachingDetails.getString(sActionRef + ".UniqueParameter");
				
		setCachingDetailsForAction(new ActionCachingDetails(sActionName,alInvalidatingActions,nCachingTime, sUniqueParam));
	}
	/**
	 * add details of a specific action to be cached to the instance's map of cache details 
	 * @param actionCachingDetails
	 */
	public void setCachingDetailsForAction(ActionCachingDetails actionCachingDetails) {
		if (actionCachingDetails != null) {
			String sAction = actionCachingDetails.getAction();
			if (sAction != null) {
				// The global maximum in force at this moment is copied in. Later calls to
				// `setMaxCachingTime` do not update details that are already registered.
				actionCachingDetails.setMaxCachingTime(getMaxCachingTime());
				// Registering the same action name again replaces the earlier details.
				this.cachingDetailsForAction.put(sAction.toUpperCase(Locale.getDefault()),actionCachingDetails);
			}
		}
	}
	/**
	 * get the caching details for a specific action 
	 * @param sAction the action for which details are needed
	 * @return the caching details, or null if none are set for the action
	 */
	protected ActionCachingDetails getCachingDetailsForAction(String sAction) {
		ActionCachingDetails actionDetails = null;
		if (this.cachingDetailsForAction != null && sAction != null)
		{
			// Upper-casing with the default locale mirrors the `put` above. Both sides must use
			// the same conversion or lookups miss.
			actionDetails = (ActionCachingDetails) this.cachingDetailsForAction.get(sAction.toUpperCase(Locale.getDefault()));
		}		
		return actionDetails;
	}
	/**
	 * returns a cached result for a given server and action
	 * @param aciServer requested server
	 * @param aciAction requested action
	 * @return cached ACIResponse if exists, null if not
	 */
	public AciResponse getCachedResult(AciConnection aciServer, AciAction aciAction) {
		log("getCachedResult - begin");

		AciResponse acioCachedResult = null;
		if(getMaxCachingTime() > 0)
		{
			if (aciServer != null && aciAction != null)
			{
				// The key depends on parameter order as well as values, because it is built from
				// the action's parameter list in its stored order.
				String sRequestKey = requestToHashString(aciServer, aciAction);
				log("getCachedResult - looking for request: " + sRequestKey);
				CachedResult cachedResult;
				synchronized (this.cachedResults) {
					cachedResult = (CachedResult) this.cachedResults.get(sRequestKey);
				}
				if (cachedResult == null)
				{
					log("getCachedResult - no cached result");				
				} 
				else				
				{
					log("getCachedResult - found cached result, checking validity");
					ActionCachingDetails cachingDetails = getCachingDetailsForAction(cachedResult.getAction());
					// The entry is discarded if it is older than either limit. For example, with a
					// global limit of 60000 ms and an action limit of 10000 ms, a result 15000 ms
					// old fails the second test and is removed.
					if(cachedResult.hasExpired(this.getMaxCachingTime()) || (cachingDetails!=null && cachedResult.hasExpired(cachingDetails.getCachingTime())))
					{
							log("getCachedResult - cached result has timed out, removing from cache");
							// Removal happens in its own synchronized block, separate from the
							// lookup above.
							removeResultFromCache(sRequestKey);
							acioCachedResult = null;
					}
					else
					{
						log("getCachedResult - valid cached result, returning to caller");
						acioCachedResult = cachedResult.getAciResult();
					}
				}
			}
			else
			{	
				log("getCachedResult - bad parameter - " + "server:" + aciServer + " action:" + aciAction);
			}		
		}
		else
		{
			log("getCachedResult - not caching");		
		}		
		log("getCachedResult - end" + "\n");
		
		return acioCachedResult;
	}
	protected void removeResultFromCache(String sHashString) {
		synchronized (this.cachedResults) {
			this.cachedResults.remove(sHashString);
		}
	}
	/**
	 * adds a request and its result to the cache, if a maximum caching time has been set or was loaded from the caching details bundle. 
	 * @param aciConnection request server
	 * @param aciAction request action
	 * @param aciResponse request result
	 */
	protected void addResultToCache(AciConnection aciConnection, AciAction aciAction, AciResponse aciResponse) {
		log("addResultToCache - begin");

		if(getMaxCachingTime() > 0)
		{
			if (aciConnection != null && aciAction != null && aciResponse != null)
			{
				String sAction = aciAction.getAction();
				ActionCachingDetails actionCachingDetails = getCachingDetailsForAction(sAction);
				log("addResultToCache - action is " + sAction);			
				// Actions without details, or with a caching time of 0, are never stored. The
				// invalidation sweep below still runs for them.
				if (actionCachingDetails != null && actionCachingDetails.getCachingTime() > 0)
				{
					String sResultHash = requestToHashString(aciConnection, aciAction);
					log("addResultToCache - caching request: " + sResultHash);
					
					synchronized	(this.cachedResults)
					{
						// A later identical request overwrites the earlier entry, which restarts
						// its age.
						this.cachedResults.put(sResultHash, new CachedResult(aciAction, aciResponse));
					}
				}
				else 
				{
					log("addResultToCache - not caching request: no caching details set for action or action specific timeout is 0");
				}
				// The sweep runs after the put, so a newly stored result can be removed at once if
				// its action is configured to invalidate itself.
				removeResultsInvalidatedByAction(aciAction);		
			}
			else
			{	
				// When several arguments are null, the last check wins. If both action and
				// response are null, only "response" is logged.
				String sBadParamName = "";
				if (aciConnection == null)
				{
					sBadParamName = "server";
				}
				if (aciAction == null)
				{
					sBadParamName = "action";
				}
				if (aciResponse == null)
				{
					sBadParamName = "response";
				}
				log("addResultToCache - bad parameter - " + sBadParamName);
			}		
		}
		else
		{
			log("addResultToCache - not caching");		
		}		
		log("addResultToCache - end" + "\n");
	}
	private void removeResultsInvalidatedByAction(AciAction aciAction) {
		log("removeResultsInvalidatedByAction - begin");

		if (aciAction != null)
		{
			String sAction = aciAction.getAction();			
			log("removeResultsInvalidatedByAction - invalidating action is " + sAction);
			synchronized (this.cachedResults) {
				// Entries are removed through the iterator while the lock is held. Calling
				// `cachedResults.remove` inside this loop would throw
				// `ConcurrentModificationException`.
				Iterator cachedResultKeys = this.cachedResults.keySet().iterator();
				String cachedResultKey;
				CachedResult cachedResult;
				while (cachedResultKeys.hasNext()) {
					cachedResultKey = (String) cachedResultKeys.next();
					cachedResult = (CachedResult) this.cachedResults.get(cachedResultKey);
					if (cachedResult != null) {
						String sCachedResultAction = cachedResult.getAction();
						log("removeResultsInvalidatedByAction - inspecting cached result " + sCachedResultAction);			

						if (cachedResult.isInvalidatedByAction(aciAction, this.logFile)) {
							log("removeResultsInvalidatedByAction - cached result is invalidated by action, removing from cache.");			
							cachedResultKeys.remove();
						} else
						{				
							log("removeResultsInvalidatedByAction - cached result is not invalidated by action.");			
							// This check uses only the per-action caching time, not the global
							// maximum, so entries older than the global limit stay until a lookup
							// finds them.
							if(cachedResult.hasExpired())
							{
									log("removeResultsInvalidatedByAction - cached result has expired, removing from cache.");			
									cachedResultKeys.remove();
							}
						}
					}
				}
			}
		}
		log("removeResultsInvalidatedByAction - end");
	}
	
	/**
	 * max time to cache a result.
	 * 0 if caching is not on
	 * >0 to cache results for this many milliseconds
	 * @param lCachingTime
	 */
	public void setMaxCachingTime(long lCachingTime) {
		// Setting 0 disables both storing and lookup. Entries already held are left in the map.
		this.maxCachingTime = lCachingTime;
	}

	public long getMaxCachingTime() {
		return this.maxCachingTime;
	}

	public void setLogfileName(String sLogfileName) {
		if (StringUtils.strValid(sLogfileName)) {
			this.logfileName = sLogfileName;
		}
	}

	public void turnLoggingOn() {
		this.logging = true;
	}

	public void turnLoggingOff() {
		this.logging = false;
	}
	
	private void log(String sToLog) {
		if (this.logging) {
			// The log file is created on the first message logged while logging is on and a name
			// has been set. Messages before that point are dropped.
			if (this.logFile == null && StringUtils.strValid(this.logfileName)) {
				this.logFile = new LogFile(this.logfileName, 1024L);
				this.logFile.log("ACICache log");
			}

			// no log file is available until a log file name has been set
			if (this.logFile != null) {
				this.logFile.log(sToLog);
			}
		}

	}

	/**
	 * Returns "" if either argument is null. Callers here check for null before calling.
	 */
	private String requestToHashString(AciConnection aciConnection, AciAction aciAction) {
		StringBuffer sbRequest = new StringBuffer(100);
		if (aciConnection != null && aciAction != null)
		{
			sbRequest.append(aciConnection.toString());
			// The action's string is encoded with the connection's character encoding, so the same
			// action sent over connections with different encodings produces different keys.
			sbRequest.append(aciAction.toString(aciConnection.getCharacterEncoding()));
		}
		return sbRequest.toString();
	}

	/**
	 * The age is measured from construction. The unique-parameter value is captured once, from the
	 * action that produced the response.
	 */
	class CachedResult {
		private long timeCreated;
		private AciResponse aciResult;
		private String action;
		private String uniqueParamValue;

		public CachedResult(AciAction aciAction, AciResponse acioResult) {
			this.aciResult = acioResult;
			this.timeCreated = System.currentTimeMillis();
			if (aciAction != null) {
				this.action = aciAction.getAction();				
				// Details are read through the singleton at construction time. If the action has
				// no details, `uniqueParamValue` stays null.
				ActionCachingDetails cachingDetails = AciCache.getInstance().getCachingDetailsForAction(this.action);

				if (cachingDetails != null) {
					String sUniqueParam = cachingDetails.getUniqueParameter();
					if (sUniqueParam != null) {
						// `getParameterValue` returns "" rather than null when the action lacks
						// the parameter, so this value is null only when no unique parameter is
						// configured.
						this.uniqueParamValue = aciAction.getParameterValue(sUniqueParam);
					}
				}
			}

		}

		@SuppressWarnings("unused")
		private CachedResult() {
		}

		public AciResponse getAciResult() {
			return this.aciResult;
		}

		public long getTimeInCache() {
			return System.currentTimeMillis() - this.timeCreated;
		}
		public String getAction() {
			return this.action;
		}
		public String getUniqueParamValue() {
			return this.uniqueParamValue;
		}

		/**
		 * The list is rebuilt from the current details on each call. It is null when the cached
		 * action has no details.
		 */
		private CachedActionList getInvalidatedByActions() {
			CachedActionList alInvalidatedByActions = null;

			ActionCachingDetails actionCachingDetails = AciCache.getInstance().getCachingDetailsForAction(getAction());
			if (actionCachingDetails != null) {
				alInvalidatedByActions = new CachedActionList(actionCachingDetails.getInvalidatedByActions());
			}

			return alInvalidatedByActions;
		}

		/**
		 * if the cached result is affected by unique parameters read the parameter
		 * value from the action.
		 * @param aciAction action containing a parameter to match
		 * @return value of unique parameter, or null if no unique parameter
		 * for the action
		 */
		private String readUniqueParameterValueFromAction(AciAction aciAction) {
			String sUniqueParamValue = null;

			if (aciAction != null) {
				// The unique-parameter name comes from the cached action's details, but the value
				// is read from the other action passed in.
				ActionCachingDetails cachedActionCachingDetails = AciCache.this.getCachingDetailsForAction(getAction());
				if (cachedActionCachingDetails != null) {
					String sUniqueParamName = cachedActionCachingDetails.getUniqueParameter();
					if (StringUtils.strValid(sUniqueParamName)) {
						sUniqueParamValue = aciAction.getParameterValue(sUniqueParamName);
					}
				}
			}

			return sUniqueParamValue;
		}

		/**
		 * A result is invalidated when the incoming action's name appears in the cached action's
		 * invalidating list, ignoring case, and the unique parameters do not differ. For example,
		 * if a cached result with a unique value of "news" meets an invalidating action whose
		 * parameter is "sport", it is kept. If that parameter is "news", the result is removed. If
		 * no unique parameter is configured, the value is null and any listed action invalidates
		 * the result.
		 */
		public boolean isInvalidatedByAction(AciAction acioInvalidatingAction, LogFile logfile) {
			boolean bInvalidated = false;

			if (acioInvalidatingAction != null) {
				String sInvalidatingAction = acioInvalidatingAction.getAction();
				if (StringUtils.strValid(sInvalidatingAction)) {
					logToFile(logfile, "isInvalidatedByAction - invalidating action is " + sInvalidatingAction);
					logToFile(logfile, "isInvalidatedByAction - cached result action is " + getAction());

					CachedActionList alInvalidatedByActions = getInvalidatedByActions();
					if (alInvalidatedByActions == null) {
						logToFile(logfile, "isInvalidatedByAction - cached result is not invalidated by any action");
					} else {
						logToFile(logfile,"isInvalidatedByAction - cached result has invalidating actions " + alInvalidatedByActions.toString());
						if (alInvalidatedByActions.containsIgnoreCase(sInvalidatingAction)) {
							String sInvalidatingActionUniqueParamValue = readUniqueParameterValueFromAction(acioInvalidatingAction);
							// An invalidating action that lacks the unique parameter yields "", so
							// it matches only cached results whose captured value is also "".
							if (sInvalidatingActionUniqueParamValue != null	&& !sInvalidatingActionUniqueParamValue.equals(getUniqueParamValue())) {
								logToFile(logfile,"isInvalidatedByAction - cached result can be invalidated by this action but unique parameter does not match");
							} else {
								logToFile(logfile, "isInvalidatedByAction - cached result is invalidated by this action");
								bInvalidated = true;
							}
						} else {
							logToFile(logfile, "isInvalidatedByAction - cached result is not invalidated by this action");
						}
					}
				}
			}

			return bInvalidated;
		}

		private void logToFile(LogFile logfile, String message) {
			if (logfile != null) {
				logfile.log(message);
			}
		}
		
		/**
		 * The action's caching time is the only limit here. A missing detail object, or a time of
		 * 0, means the result never expires by this test.
		 */
		public boolean hasExpired() {
			
			long lnMaxCachingTime  = 0;
			ActionCachingDetails actionCachingDetails = AciCache.getInstance().getCachingDetailsForAction(getAction());
			
			if(actionCachingDetails != null)
			{
				lnMaxCachingTime = actionCachingDetails.getCachingTime();
			}
			
				boolean	returnValue = false;
				
				if(lnMaxCachingTime>0)				
				{
					returnValue = (getTimeInCache() > lnMaxCachingTime);
				}
				else
				{
					returnValue = false; //0 means no expiry
				}
						
				return returnValue;
			
			}

		/**
		 * The comparison is strictly greater, so an entry exactly as old as the limit is still
		 * valid.
		 */
		public boolean hasExpired(long lnMaxCachingTime) {			
			return (getTimeInCache() > lnMaxCachingTime);
		}

	} // CachedResult

	/**
	 * List of actions with a case insensitive containsIgnoreCase() lookup.
	 *
	 */
	class CachedActionList extends ArrayList {
		public CachedActionList() {
			super();
		}
		public CachedActionList(Collection collection) {
			super(collection);
		}
		/**
		 * Null entries are skipped, and a null argument never matches because
		 * `equalsIgnoreCase(null)` is false.
		 */
		public boolean containsIgnoreCase(String sAction) {
			boolean returnValue = false;

			Iterator itActions = iterator();
			String sThisAction;
			while (itActions.hasNext()) {
				sThisAction = (String) itActions.next();
				if (sThisAction != null && sThisAction.equalsIgnoreCase(sAction)) {
					returnValue = true; 
					break;
				}
			}

			return returnValue;
		}
		public String toString() {
			StringBuffer sbuffer = new StringBuffer();
			Iterator iterator = iterator();
			while (iterator.hasNext()) {
				sbuffer.append((String) iterator.next()).append(", ");
			}
			// The trailing comma and space are trimmed only when the buffer is longer than three
			// characters.
			if (sbuffer.length() > 3) {
				sbuffer.delete(sbuffer.length() - 2, sbuffer.length());
			}
			return sbuffer.toString();
		}
	} // CachedActionList
	
	
} // AciCache
