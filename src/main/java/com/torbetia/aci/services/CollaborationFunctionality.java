/*
 * Declares three lookup operations that implementations must provide; each takes a raw ArrayList
 * of parameters and returns a raw ArrayList, so element types are fixed only by the implementing
 * class.
 */
package com.torbetia.aci.services;

import com.torbetia.aci.businessobjects.BaseAgent;
import com.torbetia.aci.businessobjects.User;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.AgentNotFoundException;
import com.torbetia.aci.exceptions.ProfileNotFoundException;
import com.torbetia.aci.exceptions.UserNotFoundException;

import java.util.ArrayList;

public interface CollaborationFunctionality {
    /**
     * Callers must handle the same checked exceptions here as for getSimilarAgents: a missing
     * profile or agent, or a general AciException.
     */
    ArrayList getSimilarProfiles(BaseAgent agent, ArrayList parameters) throws AciException, ProfileNotFoundException, AgentNotFoundException;

    ArrayList getExpertise(String queryText, User user, ArrayList parameters) throws AciException, UserNotFoundException;

    ArrayList getSimilarAgents(BaseAgent agent, ArrayList parameters) throws AciException, ProfileNotFoundException, AgentNotFoundException;
}
