/*
 * Turns a failed AciResponse into a typed IDOLException so callers can react to specific failures,
 * and returns null when there is nothing to report. The errordescription tag is checked first:
 * five category-related texts must match exactly, while the other cases are substring tests tried
 * in a fixed order. If the description does not pass StringUtils.strValid, only errorstring is
 * inspected, and it is checked just for the expired securityinfo token. Any failure that matches
 * no known case becomes a plain IDOLException carrying the error text. The class keeps no state,
 * so each call is independent.
 */
package com.torbetia.aci.services;

import com.torbetia.aci.AciResponse;
import com.torbetia.aci.exceptions.AgentExistsException;
import com.torbetia.aci.exceptions.AgentNotFoundException;
import com.torbetia.aci.exceptions.IDOLException;
import com.torbetia.aci.exceptions.InvalidCategoryException;
import com.torbetia.aci.exceptions.InvalidImportFileException;
import com.torbetia.aci.exceptions.MaximumAgentsException;
import com.torbetia.aci.exceptions.PrivilegeExistsException;
import com.torbetia.aci.exceptions.PrivilegeNotFoundException;
import com.torbetia.aci.exceptions.RoleDeleteException;
import com.torbetia.aci.exceptions.RoleExistsException;
import com.torbetia.aci.exceptions.RoleNotFoundException;
import com.torbetia.aci.exceptions.SecurityInfoExpiredException;
import com.torbetia.aci.exceptions.UserExistsException;
import com.torbetia.aci.exceptions.UserNotFoundException;
import com.torbetia.utilities.StringUtils;

/**
 * Utility class to create an IDOLException from an input AciResponse from IDOL
 */
class IDOLResponseChecker {
    /**
     * Checks the aciResponse for errors.  If there were no errors, this
     * function returns null.
     *
     * @param response the AciResponse to check
     *
     * @return an IDOLException, or null if the response is null or reports success
     */
    public static IDOLException check(AciResponse response) {
        IDOLException exception = null;

        // A null response gives the same null result as a successful one, so this result alone
        // cannot tell a missing response apart from a good one.
        if ((response != null) && !response.checkForSuccess()) {
            //Build an appropriate exception to throw indicating the error
            String errorDescription = response.getTagValue("errordescription");
            String errorString = response.getTagValue("errorstring", "");

            // The description wins over errorstring; errorstring is only consulted when strValid
            // rejects the description.
            if (StringUtils.strValid(errorDescription)) {
                // These texts are compared with equals, so case and the whole string must match,
                // unlike the indexOf tests that follow.
                if (errorDescription.equals("Invalid category ID") ||
                        errorDescription.equals("Invalid ToCategory ID") ||
                        errorDescription.equals("Invalid FromCategory ID") ||
                        errorDescription.equals("Category does not exist") ||
                        errorDescription.equals("DAH did not recognise an ID that was used in the request")) {
                    exception = new InvalidCategoryException();
                } else if (errorDescription.indexOf("Invalid import file") > -1) {
                    // The substring tests run in the order written and the first hit wins; for
                    // example, a description containing both "Error: User Exists" and "Error:
                    // Agent Not Found" yields UserExistsException.
                    exception = new InvalidImportFileException();
                } else if (errorDescription.indexOf("Error: Agent Exists") > -1) {
                    exception = new AgentExistsException("");
                } else if (errorDescription.indexOf("Error: User Exists") > -1) {
                    exception = new UserExistsException("");
                } else if (errorDescription.indexOf("Error: User Not Found") > -1) {
                    exception = new UserNotFoundException("");
                } else if (errorDescription.indexOf("Error: Agent Not Found") > -1) {
                    exception = new AgentNotFoundException("");
                } else if (errorDescription.indexOf("Error: Role Not Found") > -1) {
                    exception = new RoleNotFoundException("");
                } else if (errorDescription.indexOf("Error: Role Exists") > -1) {
                    exception = new RoleExistsException("");
                } else if (errorDescription.indexOf("Error: Privilege Not Found") > -1) {
                    exception = new PrivilegeNotFoundException("");
                } else if (errorDescription.indexOf("Error: Privilege Exists") > -1) {
                    exception = new PrivilegeExistsException("");
                } else if (errorDescription.indexOf("Error: Maximum Agents") > -1) {
                    exception = new MaximumAgentsException("");
                } else if (errorDescription.indexOf("Error: This role has children") > -1) {
                    exception = new RoleDeleteException();
                } else if (errorDescription.indexOf("The securityinfo token has expired") > -1) {
                    exception = new SecurityInfoExpiredException();
                } else {
                    // An unrecognised description is read again with an empty-string default and
                    // becomes the message of a generic IDOLException.
                    String sErrorText = response.getTagValue("errordescription", "");
                    exception = new IDOLException(sErrorText);
                }
            } else if (StringUtils.strValid(errorString) &&
                           (errorString.indexOf("The securityinfo token has expired") > -1)
                      ) {
                // The expired-token text is also recognised in errorstring, so it maps to
                // SecurityInfoExpiredException whichever tag reports it.
                exception = new SecurityInfoExpiredException();
            } else {
                // Any other failure, with or without an error string, is a plain IDOLException.
                exception = new IDOLException(errorString);
            }
        }

        // Callers treat null as success and otherwise decide whether to throw the returned
        // exception.
        return exception;
    }
}
