package com.torbetia.client;

import com.torbetia.utilities.LogFile;
import com.torbetia.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Cache of ACI results keyed by server host, port and every action parameter. Caching is on only
 * while maxCacheTime is above zero, and an action's results are stored only if that action has its
 * own positive caching time. An entry is dropped when either limit passes, or when an action
 * listed as invalidating it runs.
 */
public class AciCache {

    private long maxCacheTime = 0L;

    private LogFile m_log;

    private boolean logging;
    private String m_sLogfileName;

    /** All ActionCachingDetails for each known action.
     Key is upper case action, value is ActionCachingDetails object. */
    private Hashtable m_hActionCachingDetails = new Hashtable();

    /** List of currently held cached results.
     Key is request hash string, value is CachedResult object */
    private final Hashtable m_hCachedResults = new Hashtable();

    private static AciCache _instance = null;

    /**
     Returns instance of AciCache, ready for use.
     @return instance of AciCache, ready for use.
     */
    public static AciCache getInstance() {
        if (_instance == null ) {
            _instance = new AciCache();
        }
        return _instance;
    }

    private AciCache() {}

    /**
     * A null sInvalidatedFor means no action invalidates this one.
     */
    public void setCachingDetailsForAction(String sAction, String[] sInvalidatedFor, long lCachingTime, String sUniqueParam) {
        List alInvalidatedBy;

        if (sInvalidatedFor == null) {
            alInvalidatedBy = new ArrayList();
        } else {
            alInvalidatedBy = Arrays.asList(sInvalidatedFor);
        }
        ActionCachingDetails actionCachingDetails = new ActionCachingDetails(sAction, alInvalidatedBy, lCachingTime, sUniqueParam);

        actionCachingDetails.setMaxCachingTime(maxCacheTime);
        setCachingDetailsForAction(actionCachingDetails);
    }

    /**
     * A null details object or action name is ignored. The key is upper-cased in the default
     * locale, and lookups must use the same locale to match. A later call for the same action
     * replaces the earlier details.
     */
    public void setCachingDetailsForAction(ActionCachingDetails action) {
        if (action != null) {
            if (m_hActionCachingDetails == null) {
                m_hActionCachingDetails = new Hashtable();
            }
            String sAction = action.getAction();
            if (sAction != null) {
                // Every stored details object is given the cache's global limit as it stands at
                // this moment.
                action.setMaxCachingTime(getMaxCachingTime());
                m_hActionCachingDetails.put(sAction.toUpperCase(Locale.getDefault()), action);
            }
        }
    }

    protected ActionCachingDetails getCachingDetailsForAction(String sAction) {
        ActionCachingDetails actionDetails = null;
        if (m_hActionCachingDetails != null) {
            if (sAction != null) {
                actionDetails = (ActionCachingDetails)m_hActionCachingDetails.get(sAction.toUpperCase(Locale.getDefault()));
            }
        }
        return actionDetails;
    }

    public aciObject getCachedResult(aciObject acioServer, aciObject acioAction) {
        log("getCachedResult - begin");
        aciObject acioCachedResult = null;
        // When caching is off, nothing is looked up, even if entries remain from when it was on.
        if (maxCacheTime > 0L ) {
            log("getCachedResult - caching is on");
            if (acioServer != null && acioAction != null) {
                // construct request hash string
                String sRequestKey = requestToHashString(acioServer, acioAction);
                log("getCachedResult - looking for request: " + sRequestKey);

                // see if a cached result is available
                CachedResult cachedResult = (CachedResult)m_hCachedResults.get(sRequestKey);
                if (cachedResult != null) {
                    log("getCachedResult - found cached result");
                    // get timeout from action cached action details
                    String sAction = cachedResult.getAction();
                    ActionCachingDetails cachingDetails = getCachingDetailsForAction(sAction);

                    // is the cached result still within both the global and the action specific time?
                    if (!cachedResult.hasExpired(maxCacheTime) &&
                        (cachingDetails == null || !cachedResult.hasExpired(cachingDetails.getCachingTime()))
                        ) {
                        log("getCachedResult - valid cached result, returning to caller");
                        acioCachedResult = cachedResult.getAciResult();
                    } else {
                        log("getCachedResult - timed out cached result, removing from instance");
                        removeResultFromCache(sRequestKey);
                        acioCachedResult = null;
                    }
                } else {
                    log("getCachedResult - no cached result");
                }
            } else {
                log("getCachedResult - bad parameter - server:" + acioServer + " action:" + acioAction);
            }
        } else {
            log("getCachedResult - caching is off");
        }
        log("getCachedResult - end\n");
        return acioCachedResult;
    }

    protected void removeResultFromCache(String sHashString) {
        m_hCachedResults.remove(sHashString);
    }

    protected void addResultToCache(aciObject acioServer, aciObject acioAction, aciObject acioResponse) {
        log("addResultToCache - begin");

        // maxCacheTime > 0L means caching is switched on
        if (maxCacheTime > 0L) {
            log("addResultToCache - caching is on");

            // check if we have a valid server, action and result parameters
            if (acioServer != null && acioAction != null && acioResponse != null) {
                // check if the action can be cached
                String sAction = stripAction(acioAction.paramGetString("ACIO COMMAND"));
                ActionCachingDetails actionCachingDetails = getCachingDetailsForAction(sAction);
                log("addResultToCache - action is "+sAction);

                // anything we hold that is invalidated by the action is seen off before
                // the action's own result is added, so the new result can't invalidate itself.
                removeResultsInvalidatedByAction(acioAction);
                if (actionCachingDetails != null && actionCachingDetails.getCachingTime() > 0L) {
                    // construct request hash string
                    String sResultHash = requestToHashString(acioServer, acioAction);
                    log("addResultToCache - caching request: " + sResultHash);
                    m_hCachedResults.put(sResultHash, new CachedResult(acioAction, acioResponse));
                } else {
                    log("addResultToCache - not caching request, action specific timeout is 0");
                }
            } else {
                // Only the last null argument is reported: if server and response are both null,
                // the message names "response".
                String sBadParamName = "";
                if (acioServer == null) {
                    sBadParamName = "server";
                }
                if (acioAction == null) {
                    sBadParamName = "action";
                }
                if (acioResponse == null) {
                    sBadParamName = "response";
                }
                log("addResultToCache - bad parameter - "+sBadParamName);
            }
        } else {
            log("addResultToCache - caching is off");
        }
        log("addResultToCache - end\n");
    }

    private void removeResultsInvalidatedByAction(aciObject acioAction) {
        log("removeResultsInvalidatedByAction - begin");
        if (acioAction != null) {
            String sAction = stripAction(acioAction.paramGetString("ACIO COMMAND"));
            log("removeResultsInvalidatedByAction - invalidating action is "+sAction);
            log("removeResultsInvalidatedByAction - iterating through cached results");

            // iterate through the cache keys, removing results that are invalidated
            // by this action or have expired
            Enumeration enCachedResultKeys = m_hCachedResults.keys();
            String sCachedResultKey;
            while (enCachedResultKeys.hasMoreElements()) {
                sCachedResultKey = (String)enCachedResultKeys.nextElement();
                CachedResult cachedResult = (CachedResult)m_hCachedResults.get(sCachedResultKey);
                // The entry may be gone although its key was enumerated, because removals happen
                // during this walk.
                if (cachedResult != null) {
                    boolean bRemove = false;
                    String sCachedResultAction = cachedResult.getAction();
                    log("removeResultsInvalidatedByAction - inspecting cached result "+sCachedResultAction);
                    // does this action invalidate any of the cached results actions
                    bRemove = cachedResult.isInvalidatedByAction(acioAction, logging ? m_log : null);
                    if (bRemove) {
                        log("removeResultsInvalidatedByAction - cached result is invalidated by action");
                    }
                    // has the cached result expired
                    if (!bRemove) {
                        // Only the action's own caching time is checked here; the global limit is
                        // applied only in getCachedResult.
                        bRemove = cachedResult.hasExpired();
                        if (bRemove) {
                            log("removeResultsInvalidatedByAction - cached result has expired");
                        }
                    }

                    if (bRemove) {
                        log("removeResultsInvalidatedByAction - removing cached result from cache");
                        removeResultFromCache(sCachedResultKey);
                    } else {
                        log("removeResultsInvalidatedByAction - cached result stays in cache");
                    }
                }
            }
        }
        log("removeResultsInvalidatedByAction - end");
    }

    /**
     * Zero or less turns caching off for reads and writes. Existing entries are kept but ignored
     * until it is turned on again.
     */
    public void setMaxCachingTime(long lCachingTime) {
        maxCacheTime = lCachingTime;
    }

    public long getMaxCachingTime() {
        return maxCacheTime;
    }

    /**
     * Invalid names are ignored. Once the log file is open, a new name has no effect, because the
     * file is created only once.
     */
    public void setLogfileName(String sLogfileName) {
        if (StringUtils.strValid(sLogfileName) ) {
            m_sLogfileName = sLogfileName;
        }
    }

    public void turnLoggingOn() {
        logging = true;
    }

    public void turnLoggingOff() {
        logging = false;
    }

    private void log(String message) {
        if (logging) {
            // The file is opened on the first message logged while logging is on and a valid name
            // is set.
            if (m_log == null && StringUtils.strValid(m_sLogfileName)) {
                m_log = new LogFile(m_sLogfileName, 1024L);
                m_log.log("ACICache log");
            }
            if (m_log != null) {
                m_log.log(message);
            }
        }
    }


    // HELPERS

    /**
     Constructs a unique String based on the server params and action params to represent the request.
     @param acioServer The server params the request is for.
     @param acioAction An aciObject containing the details of the command to cache.
     @return a unique string representing the request.
     */
    private String requestToHashString(aciObject acioServer, aciObject acioAction) {
        // The key is the host value, the port value, then every parameter name and value in list
        // order, with no separators. The same parameters in a different order therefore give a
        // different key.
        StringBuffer sbRequest = new StringBuffer("");

        if (acioServer != null && acioAction != null) {
            sbRequest.append(acioServer.paramGetString("ACIO HOST"));
            sbRequest.append(acioServer.paramGetString("ACIO PORT"));

            sbRequest.append(mergeCommandParameters(acioAction));
        }

        return sbRequest.toString();
    }

    private String mergeCommandParameters(aciObject acioAction) {
        StringBuffer sbParam = new StringBuffer("");
        aciObjectVariable aciovParamList;

        if (acioAction != null) {
            // Names are upper-cased in the key, but the test for "ACIO COMMAND" compares the
            // original name, so only that exact spelling has its value upper-cased.
            for (aciovParamList = acioAction.m_firstVars; aciovParamList != null; aciovParamList = aciovParamList.m_pNext) {
                // parameter names and the command value are upper cased so that they
                // match case-insensitively; other parameter values keep their case.

                sbParam.append(aciovParamList.m_szName.toUpperCase(Locale.getDefault()));

                if (aciovParamList.m_szName.equals("ACIO COMMAND")){
                    sbParam.append(aciovParamList.m_szValue.toUpperCase(Locale.getDefault()));
                } else {
                    sbParam.append(aciovParamList.m_szValue);
                }
            }
        }
        return sbParam.toString();
    }

    /**
     * Returns the text after the first '=': "action=Query" gives "Query". A value with no '=' is
     * returned unchanged, and null stays null.
     */
    private String stripAction(String sAction) {
        String tmpAction = sAction;
        if (sAction != null && sAction.indexOf('=') != -1) {
            tmpAction = sAction.substring(sAction.indexOf('=') + 1);
        }
        return tmpAction;
    }

    /**
     * Inner class holding one cached response with its creation time, its action name and the
     * action's unique-parameter value at the time it was cached.
     */
    class CachedResult {

        /** Time when this object was created. */
        private long timeCreated;

        /** The cached result */
        private aciObject m_acioResult;

        private String m_sAction;
        private String m_sUniqueParamValue;

        /**
         * Constructor for class CachedResult
         *
         * @param acioAction  The action that produced the result
         * @param acioResult  The aciResult we want to cache
         */
        public CachedResult(aciObject acioAction, aciObject acioResult) {
            m_acioResult = acioResult;
            timeCreated = System.currentTimeMillis();

            // With a null action, the action name and unique value stay null, so no caching
            // details are ever found for this result.
            if (acioAction != null) {
                // store the action so we know when the result has been invalidated
                m_sAction = stripAction(acioAction.paramGetString("ACIO COMMAND"));

                // store the value of the unique parameter so we can distinguish
                // between mutliple instances of the same action
                ActionCachingDetails cachingDetails = AciCache.getInstance().getCachingDetailsForAction(m_sAction);
                if (cachingDetails != null) {
                    String sUniqueParam = cachingDetails.getUniqueParameter();
                    if (sUniqueParam != null) {
                        m_sUniqueParamValue = acioAction.paramGetString(sUniqueParam);
                    }
                }
            }
        }

        private CachedResult() {
        }

        public aciObject getAciResult() {
            return m_acioResult;
        }

        /**
         * Returns the length of time this result has been in cache
         *
         * @return  the time, in milliseconds,  that this result has been held
         */
        public long getTimeInCache() {
            // Based on the wall clock, so setting the clock back makes results look younger.
            return System.currentTimeMillis() - timeCreated;
        }

        /**
         * Refreshes our CachedResult
         */
        public void refresh() {
            timeCreated = System.currentTimeMillis();
        }

        /**
         * The action that produced this result.
         * @return the action that produced this result.
         */
        public String getAction()
        {
            return m_sAction;
        }

        /**
         * The value of the unigue parameter for the action that produced this result.
         * This method may return null.
         * @return the value of the unigue parameter for the action that produced this result.
         */
        public String getUniqueParamValue() {
            return m_sUniqueParamValue;
        }

        /**
         * The list of commands that invalidate this cached result.
         * @return the list of commands that invalidate this cached result.
         */
        private ActionList getInvalidatedByActions() {
            ActionList alInvalidatedByActions = null;
            ActionCachingDetails actionCachingDetails = AciCache.getInstance().getCachingDetailsForAction(getAction());
            if (actionCachingDetails != null) {
                alInvalidatedByActions = actionCachingDetails.getInvalidatedByActions();
            }
            return alInvalidatedByActions;
        }

        private String readUniqueParameterValueFromAction(aciObject acioAction) {
            String sUniqueParamValue = null;

            // get the param name and look for that is acoAction
            if (acioAction != null) {
                ActionCachingDetails cachedActionCachingDetails = AciCache.this.getCachingDetailsForAction(getAction());
                if (cachedActionCachingDetails != null) {
                    String sUniqueParamName = cachedActionCachingDetails.getUniqueParameter();
                    if (StringUtils.strValid(sUniqueParamName)) {
                        sUniqueParamValue = acioAction.paramGetString(sUniqueParamName);
                    }
                }
            }

            return sUniqueParamValue;
        }

        /**
         * Is this cached result invalidated by a specified action?
         * @param acioInvalidatingAction the action in question.
         * @return whether this cached result is invalidated by a specified action.
         */
        public boolean isInvalidatedByAction(aciObject acioInvalidatingAction, LogFile logfile) {
            boolean bInvalidated = false;

            if (acioInvalidatingAction != null) {
                String sInvalidatingAction = stripAction(acioInvalidatingAction.paramGetString("ACIO COMMAND"));

                if (StringUtils.strValid(sInvalidatingAction)) {
                    logToFile(logfile, "isInvalidatedByAction - invalidating action is "+sInvalidatingAction);
                    logToFile(logfile, "isInvalidatedByAction - cached result action is "+getAction());

                    ActionList alInvalidatedByActions = getInvalidatedByActions();
                    if (alInvalidatedByActions != null) {
                        logToFile(logfile, "isInvalidatedByAction - cached result has invalidating actions");

                        if (alInvalidatedByActions.containsIgnoreCase(sInvalidatingAction)) {
                            // if the unique parameter value has been set then we only invalidate
                            // the cached result if the unique params match, thus allowing a client
                            // to allow mutliple instances of an action to be cached and not invalidated
                            // by another instance of itself

                            // get the param name and look for that is acoAction
                            String sInvalidatingActionUniqueParamValue = readUniqueParameterValueFromAction(acioInvalidatingAction);
                            // The unique parameter name is that of the cached result's action,
                            // read from the invalidating action. If that name is "ID", a result
                            // cached with ID=5 is removed by an invalidating action with ID=5 or
                            // with no ID, and kept when ID=7. A result cached without the
                            // parameter survives any invalidating action that has it.
                            if (sInvalidatingActionUniqueParamValue == null ||
                                sInvalidatingActionUniqueParamValue.equals(getUniqueParamValue()) == true) {
                                logToFile(logfile, "isInvalidatedByAction - cached result is invalidated by this action");
                                bInvalidated = true;
                            }
                            else {
                                logToFile(logfile, "isInvalidatedByAction - cached result can be invalidated by this action but unique parameter does not match");
                            }
                        }
                        else {
                            logToFile(logfile, "isInvalidatedByAction - cached result is not invalidated by this action");
                        }
                    }
                    else {
                        logToFile(logfile, "isInvalidatedByAction - cached result is not invalidated by any action");
                    }
                }
            }

            return bInvalidated;
        }

        public boolean isInvalidatedByAction(aciObject acioInvalidatingAction) {
            boolean bInvalidated = false;

            if (acioInvalidatingAction != null) {
                String sInvalidatingAction = stripAction(acioInvalidatingAction.paramGetString("ACIO COMMAND"));
                String sInvalidatingActionUniqueParamValue = readUniqueParameterValueFromAction(acioInvalidatingAction);

                if (StringUtils.strValid(sInvalidatingAction)) {
                    ActionList alInvalidatedByActions = getInvalidatedByActions();

                    if (alInvalidatedByActions != null) {
                        if (alInvalidatedByActions.containsIgnoreCase(sInvalidatingAction)){
                            // if the unique parameter value has been set then we only invalidate
                            // the cached result if the unique params match, thus allowing a client
                            // to allow mutliple instances of an action to be cached and not invalidated
                            // by another instance of itself
                            if (sInvalidatingActionUniqueParamValue == null ||
                                sInvalidatingActionUniqueParamValue.equals(getUniqueParamValue()) == true) {
                                bInvalidated = true;
                            }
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
         * Uses only the action's caching time; with no details or a time of 0 or less the result
         * never expires here.
         */
        public boolean hasExpired() {
            long lnMaxCachingTime = 0L;

            // use the action specific caching time, if any
            ActionCachingDetails actionCachingDetails = AciCache.getInstance().getCachingDetailsForAction(getAction());
            if (actionCachingDetails != null) {
                lnMaxCachingTime = actionCachingDetails.getCachingTime();
            }

            // without a positive caching time the result never expires here
            boolean returnValue = false;
            if (lnMaxCachingTime > 0) {
                returnValue = (getTimeInCache() > lnMaxCachingTime);
            }

            return returnValue;
        }

        /**
         * Strictly greater, so a result exactly at the limit is still valid. A limit of 0 or less
         * expires almost every result, unlike hasExpired().
         */
        public boolean hasExpired(long lnMaxCachingTime) {
            return (getTimeInCache() > lnMaxCachingTime);
        }
    }
}
