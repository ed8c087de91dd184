/*
 * Holds terms mapped to weights, with every key stored in upper case so lookups ignore the
 * caller's case. Weights are kept as strings and parsed back to int on read, and toString renders
 * them as TERM~[weight] pairs joined by spaces.
 */
package com.torbetia.aci.businessobjects;

import com.torbetia.utilities.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TermsNWeights extends AciBusinessObject {

    public static final String TERMS_AND_WEIGHTS_SEPARATOR = "] ";
    public static final String TERM_AND_WEIGHT_SEPARATOR = "~[";

    /**
     * Keys are upper-cased terms, and values must be Strings, because getTermWeighting casts every
     * value it reads to String.
     */
    private HashMap hashmapTermsNWeights;

    public TermsNWeights() {
        hashmapTermsNWeights = new HashMap();
    }

    public TermsNWeights(final TermsNWeights copy) {
        // getTermsNWeights returns a clone, so the copy gets its own map rather than sharing the
        // source's.
        hashmapTermsNWeights = copy.getTermsNWeights();
    }

    public void setTermsNWeights(final Map termsNWeightsMap) {
        if (termsNWeightsMap != null) {
            // A null map leaves current entries untouched; otherwise every old entry is dropped
            // first, and null keys are skipped.
            clearTermsNWeights();
            for (final Iterator it = termsNWeightsMap.keySet().iterator(); it.hasNext();) {
                final Object key = it.next();
                if (key != null) {
                    hashmapTermsNWeights.put(key.toString().toUpperCase(), termsNWeightsMap.get(key));
                }
            }
        }
    }

    public void setTermNWeight(final String sTerm, final int nWeight) {
        if (sTerm != null) {
            hashmapTermsNWeights.put(sTerm.toUpperCase(Locale.getDefault()), String.valueOf(nWeight));
        }
    }

    public void removeTermNWeight(final String sTerm) {
        if (sTerm != null) {
            hashmapTermsNWeights.remove(sTerm.toUpperCase(Locale.getDefault()));
        }
    }

    public void clearTermsNWeights() {
        hashmapTermsNWeights.clear();
    }

    public Set getTerms() {
        // This is the map's live key set, so removing from it removes entries here.
        return hashmapTermsNWeights.keySet();
    }

    public HashMap getTermsNWeights() {
        return (HashMap) hashmapTermsNWeights.clone();
    }

    public int getTermWeighting(final String sTerm) {
        // sTerm must not be null; a term with no entry yields null here, and 0 is passed to
        // StringUtils.atoi as the fallback.
        final String sWeight = (String) hashmapTermsNWeights.get(sTerm.toUpperCase(Locale.getDefault()));
        return StringUtils.atoi(sWeight, 0);
    }

    @Override
    public Object clone() {
        final TermsNWeights tnw = new TermsNWeights();
        tnw.setTermsNWeights(getTermsNWeights());
        return tnw;
    }

    /**
     * Returns a string representation of a concept list. This string is in the format: TERM~[weight] TERM~[weight] ...
     * 
     */
    @Override
    public String toString() {
        final StringBuffer sbTNW = new StringBuffer(256);
        for (final Iterator itTerms = getTerms().iterator(); itTerms.hasNext();) {
            final String sTerm = (String) itTerms.next();
            sbTNW.append(sTerm).append(TERM_AND_WEIGHT_SEPARATOR).append(this.getTermWeighting(sTerm)).append(TERMS_AND_WEIGHTS_SEPARATOR);
        }
        // Pairs follow HashMap iteration order, and trim drops the trailing space left by the last
        // separator.
        return sbTNW.toString().trim();
    }
}
