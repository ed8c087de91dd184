/*
 * Declares the agent management operations that an implementing service must provide. These cover
 * creating, changing and retraining agents, looking them up by name or ID, copying or sharing them
 * to another user, and fetching an agent's results. Calls that change an agent return an
 * AciResponse, while lookups return Agent objects or untyped ArrayLists. Each method declares the
 * checked exceptions for its own failure cases, such as a missing agent or user.
 */
package com.torbetia.aci.services;

import com.torbetia.aci.AciResponse;
import com.torbetia.aci.businessobjects.Agent;
import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.businessobjects.User;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.AgentExistsException;
import com.torbetia.aci.exceptions.AgentNotFoundException;
import com.torbetia.aci.exceptions.DataStoreNotFoundException;
import com.torbetia.aci.exceptions.MaximumAgentsException;
import com.torbetia.aci.exceptions.UserNotFoundException;

import java.util.ArrayList;

/**
 * Specifies the agent management methods that an IDOLService-like endpoint
 * should implement.
 */
public interface AgentFunctionality {
	/**
	 * The declared exceptions let implementations report a name that is already taken, an unknown
	 * owner, or the agent maximum being reached.
	 */
	AciResponse createAgent(Agent agent) throws AciException, AgentExistsException,
			UserNotFoundException, MaximumAgentsException;

	AciResponse deleteAgent(Agent agent) throws AciException, AgentNotFoundException,
			UserNotFoundException;

	AciResponse updateAgent(Agent agent) throws AciException, AgentNotFoundException,
			UserNotFoundException;

	/**
	 * The four updateAgent overloads add an optional current agent name, which identifies the
	 * agent, and a clearTraining flag to the same operation.
	 */
	AciResponse updateAgent(Agent agent, boolean clearTraining) throws AciException,
			AgentNotFoundException, UserNotFoundException;

	AciResponse updateAgent(Agent agent, String agentName) throws AciException,
			AgentNotFoundException, UserNotFoundException;

	AciResponse updateAgent(Agent agent, String agentName,
			boolean clearTraining) throws AciException,
			AgentNotFoundException, UserNotFoundException;

	/**
	 * The documents list is a raw ArrayList, so the signature does not fix its element type.
	 */
	AciResponse retrainAgent(Agent agent, ArrayList documents)
			throws AciException, AgentNotFoundException, UserNotFoundException;

	/**
	 * Returns a raw ArrayList; the names-only variant below has the same shape.
	 */
	ArrayList getAgentList(User user) throws AciException,
			UserNotFoundException;

	ArrayList getAgentNames(User user) throws AciException,
			UserNotFoundException;

	Agent getAgent(String sAgentname,
			String sUsername) throws AciException,
			AgentNotFoundException, UserNotFoundException;

	/**
	 * Looks up by a single ID, unlike the overload above, which takes both the agent name and the
	 * username.
	 */
	Agent getAgent(String sAgentID) throws AciException,
			AgentNotFoundException, UserNotFoundException;

	/**
	 * Unlike shareAgent, this declares MaximumAgentsException rather than AgentExistsException.
	 */
	Agent copyAgent(Agent agent, User destUser,
			String destAgentname) throws AciException,
			AgentNotFoundException, UserNotFoundException, MaximumAgentsException;

	Agent shareAgent(Agent agent, User destUser,
			String destAgentname) throws AciException,
			AgentNotFoundException, UserNotFoundException,
			AgentExistsException;

	/**
	 * This is the only method that declares DataStoreNotFoundException; the query parameters are
	 * passed as an untyped list.
	 */
	ResultList getAgentResults(Agent agent,
			ArrayList parameters) throws AciException,
			AgentNotFoundException, UserNotFoundException,
			DataStoreNotFoundException;
}
