package com.torbetia.client;

import com.torbetia.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class aciProcessor extends aciObject {
    public aciProcessor(int nType) {
        super(nType);
    }

    /**
     * XML2ACIParser creates nodes reflectively through this Integer constructor.
     */
    public aciProcessor(Integer ioType) {
        this(ioType.intValue());
    }

    /**
     * Collects "ACIO NODE VALUE" from the first node named sName and every entry after it, as
     * aciObjectNextEntry returns them. If there is no match, the result is empty.
     */
    public String[] responseToStringArray(String sName) {
        aciObject oResponse = findFirstOccurrence(sName);

        Vector vRet = new Vector();

        while (oResponse != null) {
            vRet.addElement(oResponse.paramGetString("ACIO NODE VALUE"));

            oResponse = oResponse.aciObjectNextEntry();
        }

        return (StringUtils.vectorToStringArray(vRet));
    }

    public String[] responseToStringArray(String sNumberName, String sName) {
        aciObject oNumber = findFirstOccurrence(sNumberName);

        if (oNumber == null) {
            return (new String[0]);
        }

        // The array length comes from the count node's value, not from the entries found. With a
        // count of 5 and only 3 entries, the loop stops at the exception and the last two slots
        // stay null.
        String[] asRet = new String[oNumber.paramGetInt("ACIO NODE VALUE")];
        aciObject obj = findFirstOccurrence(sName);

        try {
            for (int i = 0; i < asRet.length; i++) {
                asRet[i] = obj.paramGetString("ACIO NODE VALUE");
                obj = obj.aciObjectNextEntry();
            }
        } catch (Exception e) {
            // Just drop out of the loop.
        }

        return (asRet);
    }


    /**
     *  Adds to this object the parameters from a Hashtable, prefixing each key
     *  with "field".
     */

    public void addFrom(Hashtable ht) {
        if (ht != null) {
            Enumeration e = ht.keys();
            while (e.hasMoreElements()) {
                Object obj = e.nextElement();
                // Each key is prefixed, so key "title" becomes parameter "fieldtitle".
                paramSetString("field" + obj.toString(), ht.get(obj).toString());
            }
        }
    }

    // Sorts all instances of a given node within an XML document using the
    // comparator-based scheme passed as an argument.  In most cases,
    // acioResponse is the response to a query, and sNameOfEntriesToSort is
    // field (e.g. "autn:hit").

    public static aciObject sort(aciObject acioResponse, String sNameOfEntriesToSort, Comparator entryComparator) {
        aciObject acioSortedEntries = null;

        if (acioResponse != null && sNameOfEntriesToSort != null && entryComparator != null) {
            // Collect the first matching node and all its following siblings.

            ArrayList alUnsortedEntries = new ArrayList();

            // All three arguments must be non-null, otherwise null is returned. The sort reads
            // entries but builds its result from duplicates chained with setSibling.
            aciObject acioEntry = acioResponse.findFirstOccurrence(sNameOfEntriesToSort);

            while (acioEntry != null) {
                alUnsortedEntries.add(acioEntry);

                acioEntry = acioEntry.aciObjectNextEntry();
            }

            // Convert to an efficient native java Array and sort it using the appropriate scheme

            aciObject[] aacioEntries = new aciObject[0];
            aacioEntries = (aciObject[]) alUnsortedEntries.toArray(aacioEntries);

            // Arrays.sort on objects is stable, so entries the comparator treats as equal keep
            // their document order.
            Arrays.sort(aacioEntries, entryComparator);

            int nEntryCnt = aacioEntries.length;

            if (nEntryCnt > 0) {
                // Now construct a sorted linked list of aciObjects, using stand-alone instances
                // of aciObject.  These stand-alone instances will have siblings but no children.

                acioSortedEntries = aacioEntries[0].duplicate(false);

                aciObject acioLastEntryAdded = acioSortedEntries;

                for (int nEntryIdx = 1; nEntryIdx < nEntryCnt; nEntryIdx++) {
                    aciObject acioDuplicateEntry = aacioEntries[nEntryIdx].duplicate(false);

                    acioLastEntryAdded.setSibling(acioDuplicateEntry);
                    acioLastEntryAdded = acioDuplicateEntry;
                }
            }
        }

        return (acioSortedEntries);
    }

    // Returns a linked list of stand-alone entries extracted from an XML response, starting
    // with the entry at nStartIdx.  The element nEndIdx is not included.

    public static aciObject getEntrySubset(aciObject acioResponse, String sNameOfEntries, int nStartIdx, int nEndIdx) {
        aciObject acioSubset = null;

        // The start index must be at least 0 and the end index must be greater than it. The end
        // index is exclusive. With 10 entries, start 8 and end 20, the end is clamped to 10,
        // giving entries 8 and 9.
        if (acioResponse != null && StringUtils.strValid(sNameOfEntries) && nStartIdx > -1 && nEndIdx > 0 && nEndIdx > nStartIdx) {
            // Collect the first matching node and all its following siblings.

            ArrayList alEntries = new ArrayList();

            aciObject acioEntry = acioResponse.findFirstOccurrence(sNameOfEntries);

            while (acioEntry != null) {
                alEntries.add(acioEntry);

                acioEntry = acioEntry.aciObjectNextEntry();
            }

            // Determine how many nodes were actually found in the XML, and clamp the end index to it.

            int nEntryCnt = alEntries.size();

            // A start index at or past the number of entries yields null.
            if (nEntryCnt > 0 && nStartIdx < nEntryCnt) {
                if (nEndIdx > nEntryCnt) {
                    nEndIdx = nEntryCnt;
                }

                // Now construct a linked list of aciObjects, using stand-alone instances of aciObject.
                // These stand-alone instances will have siblings but no children.

                acioSubset = ((aciObject) alEntries.get(nStartIdx)).duplicate(false);

                aciObject acioLastEntryAdded = acioSubset;

                for (int nEntryIdx = nStartIdx + 1; nEntryIdx < nEndIdx; nEntryIdx++) {
                    aciObject acioDuplicateEntry = ((aciObject) alEntries.get(nEntryIdx)).duplicate(false);

                    acioLastEntryAdded.setSibling(acioDuplicateEntry);
                    acioLastEntryAdded = acioDuplicateEntry;
                }
            }
        }

        return (acioSubset);
    }


    /**
     *  Helper method that loops over a response object and prints out document titles
     */

    public static void printOutHits(aciObject acioResult) {
        if (acioResult == null) {
            print("Null response.");
        } else {
            aciObject acioHit = acioResult.findFirstOccurrence("autn:hit");

            while (acioHit != null) {
                String sTitle = acioHit.getTagValue("autn:title");

                if (sTitle == null) {
                    // The title falls back to DRETITLE, then to "Unknown".
                    sTitle = acioHit.getTagValue("DRETITLE", "Unknown");
                }

                print("\t" + sTitle);

                acioHit = acioHit.aciObjectNextEntry();
            }
        }
    }

    /**
     *  Prints a string to System.out
     */

    public static void print(String str) {
        System.out.println(str);
    }
}
