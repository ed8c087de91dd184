/*
 * Declares one operation that takes raw lists of data items and parameters and returns a
 * ResultList.
 */
package com.torbetia.aci.services;

import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.exceptions.AciException;

import java.util.ArrayList;

public interface HyperlinkingFunctionality {
    ResultList doSuggest(ArrayList dataItems, ArrayList parameters) throws AciException;
}
