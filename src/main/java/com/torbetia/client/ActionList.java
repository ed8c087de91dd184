package com.torbetia.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 *  A container object to store a list of ACI/DREAMAIL Actions
 */

class ActionList extends ArrayList {
    /**
     *  Default constructor.
     */

    public ActionList() {
        super();
    }

    /**
     *  Constructor that populates the list from another Collection object.
     */

    public ActionList(Collection collection) {
        super(collection);
    }

    /**
     *  Returns true if the list contains the given action, ignoring case.
     */

    public boolean containsIgnoreCase(String sAction) {
        boolean returnValue = false;

        String sThisAction;
        Iterator itActions = iterator();

        while (itActions.hasNext()) {
            sThisAction = (String) itActions.next();

            // Null entries are skipped, and a null argument never matches. Each entry is cast to
            // String, so a non-String entry throws ClassCastException.
            if (sThisAction != null && sThisAction.equalsIgnoreCase(sAction)) {
                returnValue = true;
                break;
            }
        }

        return (returnValue);
    }
}
