package com.torbetia.client;

import java.util.ArrayList;
import java.util.List;

/**
 *  A container object to store details related to the
 *  caching behavior of a given ACI/DREAMAIL Action
 */

public class ActionCachingDetails {
    /**
     *  The action to which the caching details pertain.
     */
    private String action = "";

    /**
     *  The list of actions that invalidate cached responses for the above action.
     */
    private List invalidatedByActions = new ArrayList();


    /**
     *  A unique aciObject paramter name that appears in responses.
     */
    private String uniqueParameter;


    /**
     *  The caching duration in milliseconds.
     */
    private long cachingTime = 0;


    /**
     *  Default constructor that accepts the action string, the list of actions that
     *  invalidate cached responses for the action, the caching time in ms and the
     *  unique parameter name.
     */

    public ActionCachingDetails(String sAction, List alInvalidatedByActions, long lnCachingTime, String sUniqueParameter) {
        // A null action is the only argument that is rejected. Every other argument falls back to
        // its default.
        if (sAction == null) {
            throw new IllegalArgumentException("Action must not be null");
        }

        // Stored without any prefix up to the first '=', so "/a=search" is stored as "search".
        action = stripAction(sAction);

        if (alInvalidatedByActions != null) {
            // The caller's list is kept by reference, not copied. A null list leaves the empty
            // default.
            invalidatedByActions = alInvalidatedByActions;
        }

        // A negative time is ignored and the default 0 is kept. Zero itself is accepted.
        if (lnCachingTime > -1) {
            cachingTime = lnCachingTime;
        }

        uniqueParameter = sUniqueParameter;
    }

    /**
     *  Method to set the action for which this object carries details.
     *  A null action is ignored, so the current action is kept.
     */

    public void setAction(String sAction) {
        if (sAction != null) {
            action = stripAction(sAction);
        }
    }

    /**
     *  Method to get the action for which this object carries details.
     */

    public String getAction() {
        return (action);
    }

    /**
     *  Method to set a unique parameter name that appears in responses.
     *  Note: Unlike the other set methods, the value passed in is not checked for
     *  null, so a null value WILL overwrite previous data.  This means the value
     *  returned by getUniqueParameter() can be null, which caters for actions that
     *  have no parameter that is unique to responses from that action.
     */

    public void setUniqueParameter(String sUniqueParameter) {
        uniqueParameter = sUniqueParameter;
    }

    /**
     *  Method to get a unique parameter name that appears in responses for the
     *  action for which this object carries details.  If this method returns null,
     *  no unique parameter name is registered for the action
     */

    public String getUniqueParameter() {
        return (uniqueParameter);
    }

    /**
     *  Method to set the caching time, but only if no time has been set yet or the
     *  time passed in is shorter than the time previously associated with this action.
     */

    public void setMaxCachingTime(long lnMaxCachingTimeMS) {
        // 0 means no time has been set, so the first call always applies. After that, a call can
        // only shorten the time: 5000 then 8000 keeps 5000, then 2000 gives 2000.
        if (cachingTime == 0 || cachingTime > lnMaxCachingTimeMS) {
            cachingTime = lnMaxCachingTimeMS;
        }
    }

    /**
     *  Method to set the caching time in ms, regardless of any previous value
     */

    public void setCachingTime(long lnCachingTimeMS) {
        if (lnCachingTimeMS > -1) {
            cachingTime = lnCachingTimeMS;
        }
    }

    /**
     *  Method to get the caching time in ms for the action
     */

    public long getCachingTime() {
        return (cachingTime);
    }

    /**
     *  Method to set the list of actions that invalidate cached responses for this action
     */

    public void setInvalidatedByActions(ArrayList alInvalidatedByActions) {
        if (alInvalidatedByActions != null) {
            invalidatedByActions = alInvalidatedByActions;
        }
    }

    /**
     *  Method to get the list of actions that invalidate cached responses for this action
     */

    public ActionList getInvalidatedByActions() {
        // Returns a copy of the list, so changing the returned list does not alter the stored one.
        return (new ActionList(invalidatedByActions));
    }

    /**
     *  Method to strip everything up to and including the first '=' from an action.
     *  E.g. Turns "/a=search" into "search"
     */

    private static String stripAction(String sAction) {
        String tmpAction = sAction;

        // Only the first '=' is used, so "a=b=c" becomes "b=c". A string with no '=' is returned
        // unchanged.
        if (sAction != null && sAction.indexOf('=') != -1) {
            tmpAction = sAction.substring(sAction.indexOf('=') + 1);
        }
        return (tmpAction);
    }
}
