/*
 * Carries out agent, profile, community, user, role and privilege operations against an ACI
 * server. Each public method builds a named AciAction, adds its ActionParameters through the
 * static helper methods, and sends it with the inherited executeAction. It then passes the
 * response to IDOLResponseChecker.check, which turns an error response into a typed IDOLException;
 * the method labels that exception with the agent, user, profile, role or privilege name it was
 * given and rethrows it. Successful responses are turned into business objects by the
 * build...FromAciResponse helpers, some of which issue further reads to fill in owners, similar
 * agents and profiles. Both constructors set '+' as the ActionParameter separator, which is also
 * the character the agent parser splits database lists on. Several methods change the objects or
 * lists passed to them, so callers should not assume their arguments are left untouched.
 */
package com.torbetia.aci.services;

import com.torbetia.aci.AciAction;
import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.AciResponse;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.businessobjects.Agent;
import com.torbetia.aci.businessobjects.BaseAgent;
import com.torbetia.aci.businessobjects.Privilege;
import com.torbetia.aci.businessobjects.Profile;
import com.torbetia.aci.businessobjects.ResultDocument;
import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.businessobjects.Role;
import com.torbetia.aci.businessobjects.SecurityType;
import com.torbetia.aci.businessobjects.User;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.AgentExistsException;
import com.torbetia.aci.exceptions.AgentNotFoundException;
import com.torbetia.aci.exceptions.DataStoreNotFoundException;
import com.torbetia.aci.exceptions.IDOLException;
import com.torbetia.aci.exceptions.MaximumAgentsException;
import com.torbetia.aci.exceptions.PrivilegeExistsException;
import com.torbetia.aci.exceptions.PrivilegeNotFoundException;
import com.torbetia.aci.exceptions.ProfileNotFoundException;
import com.torbetia.aci.exceptions.RoleDeleteException;
import com.torbetia.aci.exceptions.RoleExistsException;
import com.torbetia.aci.exceptions.RoleNotFoundException;
import com.torbetia.aci.exceptions.UserExistsException;
import com.torbetia.aci.exceptions.UserNotFoundException;
import com.torbetia.utilities.HTTPUtils;
import com.torbetia.utilities.StringUtils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import static com.torbetia.utilities.StringUtils.atob;
import static com.torbetia.utilities.StringUtils.atol;
import static com.torbetia.utilities.StringUtils.combine;
import static com.torbetia.utilities.StringUtils.strValid;

/**
 * This class provides an implementation of the Nore functionality by using the ACI protocol.
 */
class NoreService extends AciService implements AgentFunctionality, CollaborationFunctionality, ProfilingFunctionality,
        UserFunctionality {
    /**
     * Runs the superclass's no-argument constructor, so no connection details are stored; the only
     * setup is the separator.
     */
    private NoreService() {
        // Specify that this service uses the '+' separator
        ActionParameter.setSeparator("+");
    }

    /**
     * Passes the connection details to AciService, whose executeAction sends every request built
     * here. setSeparator is called on the ActionParameter class, not on this instance, so the '+'
     * choice is set at class level.
     */
    NoreService(AciConnectionDetails aciServiceDetails) {
        super(aciServiceDetails);
        ActionParameter.setSeparator("+");
    }

    /**
     * Sends AgentAdd with every parameter agentToActionParameters derives from the agent: name and
     * owner (or AID), training text and documents, score and date limits, flags, databases and
     * custom FIELD entries. The three expected error kinds are labelled with the agent or owner
     * name before being rethrown; any other IDOLException is rethrown unchanged.
     */
    public AciResponse createAgent(Agent agent) throws AciException, AgentExistsException, UserNotFoundException,
            MaximumAgentsException {
        // Setup ACI action
        final AciAction addAgentAction = new AciAction("AgentAdd");
        addAgentAction.setParameters(agentToActionParameters(agent));
        // Run ACI action
        final AciResponse response = executeAction(addAgentAction);
        // Check response
        final IDOLException idolException = IDOLResponseChecker.check(response);
        if (idolException != null) {
            if (idolException instanceof AgentExistsException) {
                final AgentExistsException aee = (AgentExistsException) idolException;
                aee.setAgentname(agent.getAgentname());
                throw aee;
            } else if (idolException instanceof UserNotFoundException) {
                final UserNotFoundException unfe = (UserNotFoundException) idolException;
                unfe.setUsername(agent.getOwnername());
                throw unfe;
            } else if (idolException instanceof MaximumAgentsException) {
                final MaximumAgentsException mae = (MaximumAgentsException) idolException;
                mae.setUsername(agent.getOwnername());
                throw mae;
            } else
                throw idolException;
        }
        return response;
    }

    /**
     * Sends only the identification, either AgentName with the owner's Username or UID, or AID
     * when no name and owner pair can be formed; the agent's other settings play no part in a
     * delete.
     */
    public AciResponse deleteAgent(Agent agent) throws AciException, AgentNotFoundException, UserNotFoundException {
        // Setup ACI action
        final AciAction deleteAgentAction = new AciAction("AgentDelete");
        deleteAgentAction.setParameters(agentNameAndOwnerToActionParameters(agent));
        // Run ACI action
        final AciResponse response = executeAction(deleteAgentAction);
        // Check response
        final IDOLException idolException = IDOLResponseChecker.check(response);
        if (idolException != null) {
            if (idolException instanceof AgentNotFoundException) {
                final AgentNotFoundException anfe = (AgentNotFoundException) idolException;
                anfe.setAgentname(agent.getAgentname());
                throw anfe;
            } else if (idolException instanceof UserNotFoundException) {
                final UserNotFoundException unfe = (UserNotFoundException) idolException;
                unfe.setUsername(agent.getOwnername());
                throw unfe;
            } else
                throw idolException;
        }
        return response;
    }

    /**
     * Edits the agent while keeping its current name. The name is moved into the separate
     * agentName argument and blanked on the object, so the three-argument overload sends it as
     * AgentName with the owner and sends no NewAgentName. Training is always cleared by this
     * overload, since it passes true.
     */
    public AciResponse updateAgent(Agent agent) throws AciException, AgentNotFoundException, UserNotFoundException {
        final String agentName = agent.getAgentname();
        // The finally block puts the name back on the caller's object whether the edit succeeds or
        // throws, so the blank name is only seen during the call.
        try {
            // Blank the agentname while editing; the old name is passed separately
            agent.setAgentname("");
            return updateAgent(agent, agentName, true);
        } finally {
            // Reset agent name
            agent.setAgentname(agentName);
        }
    }

    /**
     * Passes no old name, so the agent is identified by its AID alone, and any valid name on the
     * object goes out as NewAgentName. If the AID is blank as well, no AgentName or AID identifier
     * is added to the request.
     */
    public AciResponse updateAgent(Agent agent, boolean clearTraining) throws AciException, AgentNotFoundException,
            UserNotFoundException {
        return updateAgent(agent, null, clearTraining);
    }

    /**
     * Treats agentName as the stored name used to find the agent; a different name on the object
     * is sent as NewAgentName, so this overload can rename. Training is cleared.
     */
    public AciResponse updateAgent(Agent agent, String agentName) throws AciException, AgentNotFoundException,
            UserNotFoundException {
        return updateAgent(agent, agentName, true);
    }

    /**
     * Builds AgentEdit from the agent's full settings, then adds the identification itself.
     * Example: object name 'news2', owner 'ann', agentName 'news' gives NewAgentName=news2,
     * AgentName=news and the Username=ann owner parameter. With agentName null and AID '17', it
     * gives NewAgentName=news2, the Username built from the owner, and AID=17.
     */
    public AciResponse updateAgent(Agent agent, String agentName, boolean clearTraining) throws AciException,
            AgentNotFoundException, UserNotFoundException {
        // Setup ACI action
        final AciAction editAgentAction = new AciAction("AgentEdit");
        final ArrayList alAgent = agentToActionParameters(agent);
        // Need to remove the agentname parameter built by the agentToActionParameters
        for (int nLoop = alAgent.size() - 1; nLoop >= 0; nLoop--) {
            final ActionParameter aparameter = (ActionParameter) alAgent.get(nLoop);
            if (aparameter.getName().equals("AgentName"))
                alAgent.remove(nLoop);
        }
        editAgentAction.setParameters(alAgent);
        // ClearTraining is always sent, true or false, so the caller decides whether the agent's
        // existing training is kept.
        editAgentAction.setParameter(new ActionParameter("ClearTraining", clearTraining));
        if (strValid(agent.getAgentname()))
            editAgentAction.setParameter(new ActionParameter("NewAgentName", agent.getAgentname()));
        // Both AgentName and UID (AID) can be used... AgentName preferred
        if (strValid(agentName)) { // First check if agentName is specified
            // The name identifies the agent only together with its owner
            editAgentAction.setParameter(new ActionParameter("AgentName", agentName));
            editAgentAction.setParameter(ownerToActionParameter(agent));
        } else if (strValid(agent.getAgentID())) // Finally check if aid is specified
            editAgentAction.setParameter(new ActionParameter("AID", agent.getAgentID()));
        // Run ACI action
        final AciResponse response = executeAction(editAgentAction);
        // Check response
        final IDOLException idolException = IDOLResponseChecker.check(response);
        if (idolException != null) {
            if (idolException instanceof AgentNotFoundException) {
                final AgentNotFoundException anfe = (AgentNotFoundException) idolException;
                anfe.setAgentname(agent.getAgentname());
                throw anfe;
            } else if (idolException instanceof UserNotFoundException) {
                final UserNotFoundException unfe = (UserNotFoundException) idolException;
                unfe.setUsername(agent.getOwnername());
                throw unfe;
            } else
                throw idolException;
        }
        return response;
    }

    /**
     * Identifies the agent by name and owner, or by AID. PositiveDocs and Mode are added only when
     * positiveDocs is non-null and non-empty; otherwise the request carries only the
     * identification.
     */
    public AciResponse retrainAgent(Agent agent, ArrayList positiveDocs) throws AciException, AgentNotFoundException,
            UserNotFoundException {
        // Setup ACI action
        final AciAction retrainAgentAction = new AciAction("AgentRetrain");
        retrainAgentAction.setParameters(agentNameAndOwnerToActionParameters(agent));
        if (positiveDocs != null && !positiveDocs.isEmpty()) {
            retrainAgentAction.setParameter(new ActionParameter("PositiveDocs", documentsToCSV(positiveDocs)));
            //If the ResultDocuments contain references we use Mode Reference otherwise use Mode ID
            if (isCallingDocsByReference())
                retrainAgentAction.setParameter(new ActionParameter("Mode", "Reference"));
            else
                retrainAgentAction.setParameter(new ActionParameter("Mode", "ID"));
        }
        // Run ACI action
        final AciResponse response = executeAction(retrainAgentAction);
        // Check response
        final IDOLException idolException = IDOLResponseChecker.check(response);
        if (idolException != null) {
            if (idolException instanceof AgentNotFoundException) {
                final AgentNotFoundException anfe = (AgentNotFoundException) idolException;
                anfe.setAgentname(agent.getAgentname());
                throw anfe;
            } else if (idolException instanceof UserNotFoundException) {
                final UserNotFoundException unfe = (UserNotFoundException) idolException;
                unfe.setUsername(agent.getOwnername());
                throw unfe;
            } else
                throw idolException;
        }
        return response;
    }

    /**
     * Reads the user's agents in one UserReadAgentList call and builds an Agent from each
     * autn:agent element. The builder returns null for an entry that lacks an agent name or owner
     * name; such entries are left out, so the list can be shorter than the response. The user must
     * be non-null, since doUserReadAgentList reads its name and UID.
     */
    public ArrayList getAgentList(User user) throws AciException, UserNotFoundException {
        // Run ACI action
        final AciResponse response = doUserReadAgentList(user);
        final ArrayList alAgents = new ArrayList();
        for (AciResponse acirAgent = response.findFirstOccurrence("autn:agent"); acirAgent != null; acirAgent = acirAgent
                .next("autn:agent")) {
            final Agent agent = buildAgentFromAciResponse(acirAgent);
            if (agent != null)
                alAgents.add(agent);
        }
        return alAgents;
    }

    /**
     * Uses the same read as getAgentList but keeps only each entry's autn:agentname text. An entry
     * without that tag adds an empty string rather than being skipped, so the list has one item
     * per autn:agent element.
     */
    public ArrayList getAgentNames(User user) throws AciException, UserNotFoundException {
        // Run ACI action
        final AciResponse response = doUserReadAgentList(user);
        // Parse and return response
        final ArrayList alAgentNames = new ArrayList();
        for (AciResponse acirAgent = response.findFirstOccurrence("autn:agent"); acirAgent != null; acirAgent = acirAgent
                .next("autn:agent"))
            alAgentNames.add(acirAgent.getTagValue("autn:agentname", ""));
        return alAgentNames;
    }

    /**
     * Reads by name and owner with positive-document details. If either is blank, doAgentRead has
     * no AID to fall back on, so it sends nothing and returns null, and the builder then returns a
     * null Agent.
     */
    public Agent getAgent(String sAgentname, String sUsername) throws AciException, AgentNotFoundException,
            UserNotFoundException {
        // Run ACI action
        final AciResponse response = doAgentRead(sAgentname, null, sUsername, true);
        // Parse and return response
        return buildAgentFromAciResponse(response);
    }

    /**
     * Reads by AID alone; a blank ID means no request and a null result, as in the name overload.
     */
    public Agent getAgent(String sAgentID) throws AciException, AgentNotFoundException, UserNotFoundException {
        // Run ACI action
        final AciResponse response = doAgentRead(null, sAgentID, null, true);
        // Parse and return response
        return buildAgentFromAciResponse(response);
    }

    /**
     * Copies the source agent, found by name and owner or AID, to the new owner under the new
     * name. The returned Agent is built from the AgentCopy response itself, with no separate read.
     * Every error label uses the source agent's name or owner name.
     */
    public Agent copyAgent(Agent agent, User userNewOwner, String sNewAgentname) throws AciException,
            AgentNotFoundException, UserNotFoundException, MaximumAgentsException {
        // Setup ACI action
        final AciAction copyAgentAction = new AciAction("AgentCopy");
        copyAgentAction.setParameters(agentNameAndOwnerToActionParameters(agent));
        copyAgentAction.setParameter(new ActionParameter("DestinationAgentName", sNewAgentname));
        copyAgentAction.setParameter(new ActionParameter("DestinationUserName", userNewOwner.getUsername()));
        // Run ACI action
        final AciResponse response = executeAction(copyAgentAction);
        // Check response
        final IDOLException idolException = IDOLResponseChecker.check(response);
        if (idolException != null) {
            if (idolException instanceof AgentNotFoundException) {
                final AgentNotFoundException aee = (AgentNotFoundException) idolException;
                aee.setAgentname(agent.getAgentname());
                throw aee;
            } else if (idolException instanceof UserNotFoundException) {
                final UserNotFoundException unfe = (UserNotFoundException) idolException;
                unfe.setUsername(agent.getOwnername());
                throw unfe;
            } else if (idolException instanceof MaximumAgentsException) {
                final MaximumAgentsException mae = (MaximumAgentsException) idolException;
                mae.setUsername(agent.getOwnername());
                throw mae;
            } else if (idolException instanceof AgentExistsException) {
                final AgentExistsException aee = (AgentExistsException) idolException;
                aee.setAgentname(agent.getAgentname());
                throw aee;
            } else
                throw idolException;
        }
        return buildAgentFromAciResponse(response);
    }

    /**
     * Makes three server calls. AgentCopy creates the copy, then the one-argument updateAgent
     * sends an AgentEdit that sets the Shared field and also ClearTraining=true, and finally
     * AgentRead fetches the stored copy. The read means the returned Agent reflects the server's
     * state rather than the local object that was edited.
     */
    public Agent shareAgent(Agent agent, User userNewOwner, String sNewAgentname) throws AciException,
            AgentNotFoundException, UserNotFoundException, AgentExistsException {
        // The new owner gets a copy of the agent, which is then marked as a shared copy
        final Agent sharedAgent = copyAgent(agent, userNewOwner, sNewAgentname);
        sharedAgent.setSharedCopy(true);
        updateAgent(sharedAgent);
        return getAgent(sharedAgent.getAgentname(), sharedAgent.getOwnername());
    }

    /**
     * Delegates with no extra result parameters.
     */
    public ResultList getAgentResults(Agent agent) throws AciException, AgentNotFoundException, UserNotFoundException,
            DataStoreNotFoundException {
        // Run ACI action
        return getAgentResults(agent, null);
    }

    /**
     * doAgentGetResults runs the same response check and throws the labelled exceptions first, so
     * a response that reaches the check here has already passed it once. The hits are parsed by
     * the inherited buildResultListFromAciResponse.
     */
    public ResultList getAgentResults(Agent agent, ArrayList alAgentGetResultsParams) throws AciException,
            AgentNotFoundException, UserNotFoundException, DataStoreNotFoundException {
        // Run ACI action
        final AciResponse response = doAgentGetResults(agent, alAgentGetResultsParams);
        // Check response
        final IDOLException idolException = IDOLResponseChecker.check(response);
        if (idolException != null) {
            if (idolException instanceof AgentNotFoundException) {
                final AgentNotFoundException aee = (AgentNotFoundException) idolException;
                aee.setAgentname(agent.getAgentname());
                throw aee;
            } else
                throw idolException;
        }
        // Parse and return response
        return buildResultListFromAciResponse(response);
    }

    /**
     * Wraps the bare reference in a ResultDocument so that both overloads build the same one-entry
     * CSV.
     */
    public AciResponse addDocumentToProfile(User user, String sDocumentRef) throws AciException, UserNotFoundException {
        return addDocumentToProfile(user, new ResultDocument(sDocumentRef));
    }

    /**
     * Sends ProfileUser with the document as a one-entry CSV and a Mode saying whether the CSV
     * holds references or IDs. Only the Username parameter identifies the user. The UID is used
     * just to label a not-found error when the name is blank.
     */
    public AciResponse addDocumentToProfile(User user, ResultDocument document) throws AciException,
            UserNotFoundException {
        // Build document list
        final ArrayList documentList = new ArrayList();
        documentList.add(document);
        // Setup ACI action
        final AciAction profileAction = new AciAction("ProfileUser");
        profileAction.setParameter(new ActionParameter("Username", user.getUsername()));
        profileAction.setParameter(new ActionParameter("Document", documentsToCSV(documentList)));
        //If the ResultDocuments contain references we use Mode Reference otherwise use Mode ID
        if (isCallingDocsByReference())
            profileAction.setParameter(new ActionParameter("Mode", "Reference"));
        else
            profileAction.setParameter(new ActionParameter("Mode", "ID"));
        // Run ACI action
        final AciResponse response = executeAction(profileAction);
        // Check response
        final IDOLException idolException = IDOLResponseChecker.check(response);
        if (idolException != null) {
            if (idolException instanceof UserNotFoundException) {
                final UserNotFoundException unfe = (UserNotFoundException) idolException;
                unfe.setUsername(strValid(user.getUsername()) ? user.getUsername() : user.getUID());
                throw unfe;
            } else
                throw idolException;
        }
        return response;
    }

    /**
     * Reads one profile by PID. A null ID means no request, a null response and a null Profile.
     * When the response lacks the owner's username, building the profile makes a further UserRead.
     */
    public Profile getProfile(String sProfileID) throws AciException, ProfileNotFoundException, UserNotFoundException {
        // Run ACI action
        final AciResponse response = doProfileRead(sProfileID);
        // Parse and return response
        return buildProfileFromAciResponse(response);
    }

    /**
     * Delegates with no extra result parameters.
     */
    public ResultList getProfileResults(Profile profile) throws AciException, UserNotFoundException,
            DataStoreNotFoundException {
        // Run ACI action
        return getProfileResults(profile, null);
    }

    /**
     * No response check is made here. doProfileGetResults has already thrown on an error response,
     * and the hits are parsed with the same inherited builder as agent results.
     */
    public ResultList getProfileResults(Profile profile, ArrayList alProfileGetResultsParams) throws AciException,
            UserNotFoundException, DataStoreNotFoundException {
        // Run ACI action
        final AciResponse response = doProfileGetResults(profile, alProfileGetResultsParams);
        // Parse and return response
        return buildResultListFromAciResponse(response);
    }

    /**
     * Clears the profile by PID. When the profile has no valid ID, profileIDToActionParameters
     * gives an empty list, and ProfileClear is still sent with no PID.
     */
    public AciResponse deleteProfile(Profile profile) throws AciException, ProfileNotFoundException {
        // Setup ACI action
        final AciAction deleteProfileAction = new AciAction("ProfileClear");
        deleteProfileAction.setParameters(profileIDToActionParameters(profile));
        // Run ACI action
        final AciResponse response = executeAction(deleteProfileAction);
        // Check response
        final IDOLException idolException = IDOLResponseChecker.check(response);
        if (idolException != null) {
            if (idolException instanceof ProfileNotFoundException) {
                final ProfileNotFoundException anfe = (ProfileNotFoundException) idolException;
                anfe.setProfilename(profile.getName());
                throw anfe;
            } else {
                throw idolException;
            }
        }
        return response;
    }

    /**
     * Reads the user's profile list first, then deletes the profiles one by one in list order.
     * With no profiles it returns an empty AciResponse rather than null. A failure stops the loop
     * and propagates, and the profiles before it stay cleared.
     */
    public AciResponse deleteAllUserProfiles(User user) throws AciException{
        // Each of the user's profiles is deleted in turn; the last response is returned
        AciResponse response = new AciResponse();
        for (Iterator itProfiles = getProfileList(user).iterator(); itProfiles.hasNext();)
            response = deleteProfile((Profile) itProfiles.next());
        return response;
    }

    /**
     * Parses each autn:profile element; entries without a PID come back null and are dropped. Each
     * profile whose response lacks an owner username costs one extra UserRead in the builder, so n
     * such profiles mean n+1 requests.
     */
    public ArrayList getProfileList(User user) throws AciException, UserNotFoundException {
        // Run ACI action
        final AciResponse response = doProfileRead(user);
        final ArrayList alProfiles = new ArrayList();
        // Parse response
        for (AciResponse acirProfile = response.findFirstOccurrence("autn:profile"); acirProfile != null; acirProfile = acirProfile
                .next("autn:profile")) {
            final Profile profile = buildProfileFromAciResponse(acirProfile);
            if (profile != null)
                alProfiles.add(profile);
        }
        return alProfiles;
    }

    /**
     * Searches without a user or extra parameters. Only UserNotFoundException is caught, and in
     * that case the result stays null rather than becoming an empty list.
     */
    public ArrayList getExpertise(String sQueryText) throws AciException {
        ArrayList alExperts = null;
        try {
            alExperts = getExpertise(sQueryText, null, null);
        } catch (UserNotFoundException unfe) {
            // Unrequired exception
        }
        return alExperts;
    }

    /**
     * Sends a Community action with the query text, DREprint=all and, when a user is given, that
     * user's Username or UID. A null or empty text returns an empty list with no request. A
     * caller-supplied list is extended in place with these entries, so reusing one list across
     * calls carries the earlier Text and user entries forward.
     */
    public ArrayList getExpertise(String sQueryText, User user, ArrayList alExpertiseParameters) throws AciException,
            UserNotFoundException {
        ArrayList alExperts = new ArrayList();
        if (strValid(sQueryText)) {
            if (alExpertiseParameters == null)
                alExpertiseParameters = new ArrayList();
            // Setup ACI action
            if (user != null)
                alExpertiseParameters.addAll(usernameOrIDToActionParameters(user));
            alExpertiseParameters.add(new ActionParameter("Text", sQueryText));
            alExpertiseParameters.add(new ActionParameter("DREprint", "all"));
            final AciAction expertiseAction = new AciAction("Community");
            expertiseAction.setParameters(alExpertiseParameters);
            // Run ACI action
            final AciResponse response = executeAction(expertiseAction);
            // Check response
            final IDOLException idolException = IDOLResponseChecker.check(response);
            if (idolException != null) {
                if (idolException instanceof UserNotFoundException) {
                    final UserNotFoundException unfe = (UserNotFoundException) idolException;
                    unfe.setUsername(user.getUsername());
                    throw unfe;
                } else
                    throw idolException;
            }
            alExperts = buildExpertListFromAciResponse(response);
        }
        return alExperts;
    }

    /**
     * A new parameter list is built on each call, so the caller's list is only read and is
     * appended after the six fixed flags. The flags let both agents and profiles find agents but
     * not profiles. A null source gives an empty list without a request, and a
     * UserNotFoundException is swallowed, which also leaves the list empty.
     */
    public ArrayList getSimilarAgents(BaseAgent profileOrAgent, ArrayList alCommunityParameters) throws AciException,
            ProfileNotFoundException, AgentNotFoundException {
        // Initialise variables  
        ArrayList alCommunityEntries = new ArrayList();
        if (profileOrAgent != null) {
            ArrayList alCommunityParamsToUse = new ArrayList();
            alCommunityParamsToUse.add(new ActionParameter("Agents", true));
            alCommunityParamsToUse.add(new ActionParameter("Profile", true));
            alCommunityParamsToUse.add(new ActionParameter("AgentsFindAgents", true));
            alCommunityParamsToUse.add(new ActionParameter("ProfilesFindAgents", true));
            alCommunityParamsToUse.add(new ActionParameter("AgentsFindProfiles", false));
            alCommunityParamsToUse.add(new ActionParameter("ProfilesFindProfiles", false));
            if (alCommunityParameters != null)
                alCommunityParamsToUse.addAll(alCommunityParameters);
            try {
                alCommunityEntries = doCommunity(profileOrAgent, null, alCommunityParamsToUse);
            } catch (UserNotFoundException ex) {
                // Ignored
            }
        }
        return alCommunityEntries;
    }

    /**
     * Same as getSimilarAgents with the four Find flags inverted, so only profiles are sought,
     * from both agent and profile sources.
     */
    public ArrayList getSimilarProfiles(BaseAgent profileOrAgent, ArrayList alCommunityParameters) throws AciException,
            ProfileNotFoundException, AgentNotFoundException {
        // Initialise variables  
        ArrayList alCommunityEntries = new ArrayList();
        if (profileOrAgent != null) {
            ArrayList alCommunityParamsToUse = new ArrayList();
            alCommunityParamsToUse.add(new ActionParameter("Agents", true));
            alCommunityParamsToUse.add(new ActionParameter("Profile", true));
            alCommunityParamsToUse.add(new ActionParameter("AgentsFindAgents", false));
            alCommunityParamsToUse.add(new ActionParameter("ProfilesFindAgents", false));
            alCommunityParamsToUse.add(new ActionParameter("AgentsFindProfiles", true));
            alCommunityParamsToUse.add(new ActionParameter("ProfilesFindProfiles", true));
            if (alCommunityParameters != null)
                alCommunityParamsToUse.addAll(alCommunityParameters);
            try {
                alCommunityEntries = doCommunity(profileOrAgent, null, alCommunityParamsToUse);
            } catch (UserNotFoundException ex) {
                // Ignored
            }
        }
        return alCommunityEntries;
    }

    /**
     * Creates the user from name or UID, email, custom fields, security fields and a password,
     * then reads the user back. The returned User therefore carries what the server stored,
     * including autn:uid. A null user returns an empty User with no request.
     */
    public User addUser(User user) throws AciException, UserExistsException {
        User newUser = new User();
        if (user != null) {
            // Setup action
            final AciAction addUserAction = new AciAction("UserAdd");
            addUserAction.setParameters(userToActionParameters(user));
            // userToActionParameters never adds a password, so it is added here. A blank password
            // is replaced by a generated one and written onto the caller's object, so the caller
            // can read the value that was used.
            if (!strValid(user.getPassword()))
                user.setPassword(generatePassword());
            addUserAction.setParameter(new ActionParameter("Password", user.getPassword()));
            // Run action
            final AciResponse response = executeAction(addUserAction);
            // Check response
            final IDOLException idolException = IDOLResponseChecker.check(response);
            if (idolException != null) {
                if (idolException instanceof UserExistsException) {
                    final UserExistsException uee = (UserExistsException) idolException;
                    uee.setUsername(user.getUsername());
                    throw uee;
                } else
                    throw idolException;
            }
            // Parse and return response
            try {
                if (strValid(user.getUsername()))
                    newUser = getUser(user.getUsername());
                else
                    newUser = getUserFromID(user.getUID());
            } catch (UserNotFoundException unfe) {
                // Shouldn't see this error as the user was created just now
            }
        }
        return newUser;
    }

    /**
     * Edits the user's email, custom fields and security fields. NewPassword and
     * ResetPassword=true are sent only when the object holds a password; otherwise no password
     * parameter goes out. Unlike addUser, a not-found error on the read-back is not caught and
     * reaches the caller.
     */
    public User updateUser(User user) throws AciException, UserNotFoundException {
        User updatedUser = new User();
        if (user != null) {
            final AciAction updateUserAction = new AciAction("UserEdit");
            updateUserAction.setParameters(userToActionParameters(user));
            if (strValid(user.getPassword())) {
                updateUserAction.setParameter(new ActionParameter("NewPassword", user.getPassword()));
                updateUserAction.setParameter(new ActionParameter("ResetPassword", true));
            }
            // Run action
            final AciResponse response = executeAction(updateUserAction);
            // Check response
            final IDOLException idolException = IDOLResponseChecker.check(response);
            if (idolException != null) {
                if (idolException instanceof UserNotFoundException) {
                    final UserNotFoundException unfe = (UserNotFoundException) idolException;
                    unfe.setUsername(strValid(user.getUsername()) ? user.getUsername() : user.getUID());
                    throw unfe;
                } else
                    throw idolException;
            }
            if (strValid(user.getUsername()))
                updatedUser = getUser(user.getUsername());
            else
                updatedUser = getUserFromID(user.getUID());
        }
        return updatedUser;
    }

    /**
     * Needs both a valid new name and a non-null user; otherwise it returns an empty User without
     * a request. UserNotFoundException is labelled with the source user, UserExistsException with
     * the destination name. The copy is then read back by its new name.
     */
    public User copyUser(User user, String sNewUsername) throws AciException, UserExistsException,
            UserNotFoundException {
        User copyUser = new User();
        if (strValid(sNewUsername) && user != null) {
            final AciAction copyUserAction = new AciAction("UserCopy");
            copyUserAction.setParameters(userToActionParameters(user));
            copyUserAction.setParameter(new ActionParameter("DestinationUserName", sNewUsername));
            // Run action
            final AciResponse response = executeAction(copyUserAction);
            // Check response
            final IDOLException idolException = IDOLResponseChecker.check(response);
            if (idolException != null) {
                if (idolException instanceof UserNotFoundException) {
                    final UserNotFoundException unfe = (UserNotFoundException) idolException;
                    unfe.setUsername(strValid(user.getUsername()) ? user.getUsername() : user.getUID());
                    throw unfe;
                } else if (idolException instanceof UserExistsException) {
                    final UserExistsException uee = (UserExistsException) idolException;
                    uee.setUsername(sNewUsername);
                    throw uee;
                } else
                    throw idolException;
            }
            copyUser = getUser(sNewUsername);
        }
        return copyUser;
    }

    /**
     * A null user returns null with no request, so callers must allow for a null response.
     */
    public AciResponse deleteUser(User user) throws AciException, UserNotFoundException {
        AciResponse response = null;
        if (user != null) {
            AciAction deleteUserAction = new AciAction("UserDelete");
            deleteUserAction.setParameters(userToActionParameters(user));
            response = executeAction(deleteUserAction);
            // Check response
            final IDOLException idolException = IDOLResponseChecker.check(response);
            if (idolException != null) {
                if (idolException instanceof UserNotFoundException) {
                    final UserNotFoundException unfe = (UserNotFoundException) idolException;
                    unfe.setUsername(user.getUsername());
                    throw unfe;
                } else
                    throw idolException;
            }
        }
        return response;
    }

    /**
     * doUserRead asks for security info and fields, the role list and every privilege, so the
     * returned User is fully populated.
     */
    public User getUser(String sUsername) throws AciException, UserNotFoundException {
        // Run ACI action
        final AciResponse response = doUserRead(sUsername, null);
        // Parse and return response
        return buildUserFromAciResponse(response);
    }

    /**
     * Same full read as getUser, but the user is identified by UID.
     */
    public User getUserFromID(String sUserID) throws AciException, UserNotFoundException {
        // Run ACI action
        final AciResponse response = doUserRead(null, sUserID);
        // Parse and return response
        return buildUserFromAciResponse(response);
    }

    /**
     * With no role it lists every user through UserReadUserList; with a role it lists that role's
     * members through RoleGetUserList. Each autn:user element adds one string, an empty string
     * when getTagValue finds no value.
     */
    public ArrayList getUsernamesInRole(Role role) throws AciException, RoleNotFoundException {
        // Setup ACI action
        final AciAction readUserListAction = new AciAction();
        if (role == null) {
            readUserListAction.setAction("UserReadUserList");
        } else {
            readUserListAction.setAction("RoleGetUserList");
            readUserListAction.setParameter(new ActionParameter("RoleName", role.getRolename()));
        }
        // Run ACI action
        final AciResponse response = executeAction(readUserListAction);
        // Check response
        final IDOLException idolException = IDOLResponseChecker.check(response);
        if (idolException != null) {
            if (idolException instanceof RoleNotFoundException) {
                final RoleNotFoundException rnfe = (RoleNotFoundException) idolException;
                rnfe.setRolename(role.getRolename());
                throw rnfe;
            } else
                throw idolException;
        }
        final ArrayList alUsernames = new ArrayList();
        for (AciResponse acirUser = response.findFirstOccurrence("autn:user"); acirUser != null; acirUser = acirUser
                .next("autn:user"))
            alUsernames.add(acirUser.getTagValue("autn:user", ""));
        return alUsernames;
    }

    /**
     * Registers a privilege name and its SingleValue flag. A null privilege returns null without a
     * request.
     */
    public AciResponse addPrivilege(Privilege privilege) throws AciException, PrivilegeExistsException {
        // Setup ACI action
        AciResponse response = null;
        if (privilege != null) {
            final AciAction addPrivilegeAction = new AciAction("RoleAddPrivilege");
            addPrivilegeAction.setParameter(new ActionParameter("Privilege", privilege.getPrivilegeName()));
            addPrivilegeAction.setParameter(new ActionParameter("SingleValue", privilege.isSingleValued()));
            // Run ACI action
            response = executeAction(addPrivilegeAction);
            // Check response
            final IDOLException idolException = IDOLResponseChecker.check(response);
            if (idolException != null) {
                if (idolException instanceof PrivilegeExistsException) {
                    final PrivilegeExistsException pee = (PrivilegeExistsException) idolException;
                    pee.setPrivilegename(privilege.getPrivilegeName());
                    throw pee;
                } else
                    throw idolException;
            }
        }
        return response;
    }

    /**
     * A null privilege returns null without a request; otherwise only the name is sent.
     */
    public AciResponse deletePrivilege(Privilege privilege) throws AciException, PrivilegeNotFoundException {
        AciResponse response = null;
        if (privilege != null) {
            // Setup ACI action
            final AciAction deleteRoleAction = new AciAction("RoleDeletePrivilege");
            deleteRoleAction.setParameter(new ActionParameter("Privilege", privilege.getPrivilegeName()));
            // Run ACI action
            response = executeAction(deleteRoleAction);
            // Check response
            final IDOLException idolException = IDOLResponseChecker.check(response);
            if (idolException != null) {
                if (idolException instanceof PrivilegeNotFoundException) {
                    final PrivilegeNotFoundException pnfe = (PrivilegeNotFoundException) idolException;
                    pnfe.setPrivilegename(privilege.getPrivilegeName());
                    throw pnfe;
                } else
                    throw idolException;
            }
        }
        return response;
    }

    /**
     * The element text is the privilege name, and blank names are skipped. The singlevalued
     * attribute is parsed by atob with a default of true, so a privilege without that attribute is
     * built as single-valued.
     */
    public ArrayList getPrivilegeList() throws AciException {
        // Initialise variables  
        final ArrayList alPrivileges = new ArrayList();
        // Setup ACI action
        final AciAction privilegeListAction = new AciAction("RoleGetPrivilegeList");
        // Run ACI action
        final AciResponse response = executeAction(privilegeListAction);
        // Parse response
        for (AciResponse acirPrivilege = response.findFirstOccurrence("autn:privilege"); acirPrivilege != null; acirPrivilege = acirPrivilege
                .next("autn:privilege")) {
            final String sPrivilegeName = acirPrivilege.getValue();
            if (strValid(sPrivilegeName)) {
                final boolean bSingleValued = atob(acirPrivilege.getAttribute("singlevalued"), true);
                final Privilege privilege = new Privilege(sPrivilegeName, bSingleValued);
                alPrivileges.add(privilege);
            }
        }
        return alPrivileges;
    }

    /**
     * Sends Absolute=true with all of the privilege's values, and Positive as given. The privilege
     * is returned unchanged; nothing is read back. If either argument is null, nothing is sent and
     * the privilege argument is returned as is.
     */
    public Privilege setPrivilegeValuesForRole(Privilege privilege, Role role, boolean bPositive) throws AciException,
            PrivilegeNotFoundException, RoleNotFoundException {
        if (privilege != null && role != null) {
            // Setup ACI action
            final AciAction setPrivilegeValuesAction = new AciAction("RoleSetPrivilegeForRole");
            setPrivilegeValuesAction.setParameter(new ActionParameter("Privilege", privilege.getPrivilegeName()));
            setPrivilegeValuesAction.setParameter(new ActionParameter("RoleName", role.getRolename()));
            setPrivilegeValuesAction.setParameter(new ActionParameter("Absolute", true));
            setPrivilegeValuesAction.setParameter(new ActionParameter("Positive", bPositive));
            // Set values
            final String sValuesCSV = combine(privilege.getValues(), ",");
            setPrivilegeValuesAction.setParameter(new ActionParameter("Value", sValuesCSV));
            // Run ACI action
            final AciResponse response = executeAction(setPrivilegeValuesAction);
            final IDOLException idolException = IDOLResponseChecker.check(response);
            if (idolException != null) {
                if (idolException instanceof PrivilegeNotFoundException) {
                    final PrivilegeNotFoundException pnfe = (PrivilegeNotFoundException) idolException;
                    pnfe.setPrivilegename(privilege.getPrivilegeName());
                    throw pnfe;
                } else if (idolException instanceof RoleNotFoundException) {
                    final RoleNotFoundException rnfe = (RoleNotFoundException) idolException;
                    rnfe.setRolename(role.getRolename());
                    throw rnfe;
                } else
                    throw idolException;
            }
        }
        return privilege;
    }

    /**
     * Mode is sent only when non-blank, and Recurse is always sent. The passed privilege object is
     * filled with the result and returned. If either argument is null, no request is made and the
     * privilege is returned unchanged.
     */
    public Privilege getPrivilegeValuesForRole(Privilege privilege, Role role, String sMode, boolean bRecurse)
            throws AciException, PrivilegeNotFoundException, RoleNotFoundException {
        if (privilege != null && role != null) {
            // Setup ACI action
            final AciAction getPrivilegeValuesAction = new AciAction("RoleGetRolePrivilegeValueList");
            getPrivilegeValuesAction.setParameter(new ActionParameter("Privilege", privilege.getPrivilegeName()));
            getPrivilegeValuesAction.setParameter(new ActionParameter("RoleName", role.getRolename()));
            if (strValid(sMode))
                getPrivilegeValuesAction.setParameter(new ActionParameter("Mode", sMode));
            getPrivilegeValuesAction.setParameter(new ActionParameter("Recurse", bRecurse));
            // Run ACI action
            final AciResponse response = executeAction(getPrivilegeValuesAction);
            // Check response
            final IDOLException idolException = IDOLResponseChecker.check(response);
            if (idolException != null) {
                if (idolException instanceof PrivilegeNotFoundException) {
                    final PrivilegeNotFoundException pnfe = (PrivilegeNotFoundException) idolException;
                    pnfe.setPrivilegename(privilege.getPrivilegeName());
                    throw pnfe;
                } else if (idolException instanceof RoleNotFoundException) {
                    final RoleNotFoundException rnfe = (RoleNotFoundException) idolException;
                    rnfe.setRolename(role.getRolename());
                    throw rnfe;
                } else
                    throw idolException;
            }

            // Values are cleared only after the error check has passed, so a failed call leaves
            // the caller's privilege as it was. The autn:value elements then become its new
            // values.
            privilege.clearValues();
            for (AciResponse acirValue = response.findFirstOccurrence("autn:value"); acirValue != null; acirValue = acirValue
                    .next("autn:value"))
                privilege.addValue(acirValue.getValue());
        }
        return privilege;
    }

    /**
     * After adding, the user is read again. doUserRead uses the username when it is valid and the
     * UID otherwise, so either identifier is enough. A null user or role returns the user argument
     * without a request.
     */
    public User addUserToRole(User user, Role role) throws AciException, RoleNotFoundException, UserNotFoundException {
        User updatedUser = user;
        if (user != null && role != null) {
            // Setup ACI action
            final AciAction addUserToRoleAction = new AciAction("RoleAddUserToRole");
            addUserToRoleAction.setParameter(new ActionParameter("RoleName", role.getRolename()));
            addUserToRoleAction.setParameters(usernameOrIDToActionParameters(user));
            // Run ACI action
            final AciResponse response = executeAction(addUserToRoleAction);
            // Check response
            final IDOLException idolException = IDOLResponseChecker.check(response);
            if (idolException != null) {
                if (idolException instanceof RoleNotFoundException) {
                    final RoleNotFoundException rnfe = (RoleNotFoundException) idolException;
                    rnfe.setRolename(role.getRolename());
                    throw rnfe;
                } else if (idolException instanceof UserNotFoundException) {
                    final UserNotFoundException unfe = (UserNotFoundException) idolException;
                    unfe.setUsername(user.getUsername());
                    throw unfe;
                } else
                    throw idolException;
            }
            updatedUser = buildUserFromAciResponse(doUserRead(user.getUsername(), user.getUID()));
        }
        return updatedUser;
    }

    /**
     * Mirrors addUserToRole, including the read-back and the pass-through for null arguments.
     */
    public User removeUserFromRole(User user, Role role) throws AciException, RoleNotFoundException,
            UserNotFoundException {
        User updatedUser = user;
        if (user != null && role != null) {
            // Setup ACI action
            final AciAction removeUserFromRoleAction = new AciAction("RoleRemoveUserFromRole");
            removeUserFromRoleAction.setParameter(new ActionParameter("RoleName", role.getRolename()));
            removeUserFromRoleAction.setParameters(usernameOrIDToActionParameters(user));
            // Run ACI action
            final AciResponse response = executeAction(removeUserFromRoleAction);
            // Check response
            final IDOLException idolException = IDOLResponseChecker.check(response);
            if (idolException != null) {
                if (idolException instanceof RoleNotFoundException) {
                    final RoleNotFoundException rnfe = (RoleNotFoundException) idolException;
                    rnfe.setRolename(role.getRolename());
                    throw rnfe;
                } else if (idolException instanceof UserNotFoundException) {
                    final UserNotFoundException unfe = (UserNotFoundException) idolException;
                    unfe.setUsername(user.getUsername());
                    throw unfe;
                } else
                    throw idolException;
            }
            updatedUser = buildUserFromAciResponse(doUserRead(user.getUsername(), user.getUID()));
        }
        return updatedUser;
    }

    /**
     * Returns role names as Strings, unlike getChildRoleList and getParentRoleList, which return
     * Role objects. Blank names are skipped.
     */
    public ArrayList getRoleList() throws AciException {
        // Initialise variables  
        final ArrayList alRoles = new ArrayList();
        // Setup ACI action
        final AciAction roleListAction = new AciAction("RoleGetRoleList");
        // Run ACI action
        final AciResponse response = executeAction(roleListAction);
        // Parse response
        for (AciResponse acirRole = response.findFirstOccurrence("autn:role"); acirRole != null; acirRole = acirRole
                .next("autn:role")) {
            final String sRole = acirRole.getValue();
            if (strValid(sRole))
                alRoles.add(sRole);
        }
        return alRoles;
    }

    /**
     * Creates the role first and then, when a parent is given, links it through addRoleToRole. In
     * that case the response returned is the link response. If the link fails, its exception
     * propagates and the role stays created.
     */
    public AciResponse addRole(Role role, Role parentRole) throws AciException, RoleNotFoundException,
            RoleExistsException {
        AciResponse response = null;
        if (role != null) {
            // Setup ACI action
            final AciAction addRoleAction = new AciAction("RoleAdd");
            addRoleAction.setParameter(new ActionParameter("RoleName", role.getRolename()));
            // Run ACI action
            response = executeAction(addRoleAction);
            // Check response
            final IDOLException idolException = IDOLResponseChecker.check(response);
            if (idolException != null) {
                if (idolException instanceof RoleExistsException) {
                    final RoleExistsException ree = (RoleExistsException) idolException;
                    ree.setRolename(role.getRolename());
                    throw ree;
                } else if (idolException instanceof RoleNotFoundException) {
                    final RoleNotFoundException rnfe = (RoleNotFoundException) idolException;
                    rnfe.setRolename(role.getRolename());
                    throw rnfe;
                } else
                    throw idolException;
            }
            if (parentRole != null)
                response = addRoleToRole(role, parentRole);
        }
        return response;
    }

    /**
     * Returns null without a request if either role is null. A RoleNotFoundException is rethrown
     * without a role name being set.
     */
    public AciResponse addRoleToRole(Role role, Role parentRole) throws AciException, RoleNotFoundException {
        AciResponse response = null;
        if (role != null && parentRole != null) {
            // Setup ACI action
            final AciAction addRoleToRoleAction = new AciAction("RoleAddRoleToRole");
            addRoleToRoleAction.setParameter(new ActionParameter("RoleName", role.getRolename()));
            addRoleToRoleAction.setParameter(new ActionParameter("ParentRoleName", parentRole.getRolename()));
            // Run ACI action
            response = executeAction(addRoleToRoleAction);
            // Check response
            final IDOLException idolException = IDOLResponseChecker.check(response);
            if (idolException != null) {
                if (idolException instanceof RoleNotFoundException) {
                    final RoleNotFoundException rnfe = (RoleNotFoundException) idolException;
                    throw rnfe;
                } else
                    throw idolException;
            }
        }
        return response;
    }

    /**
     * Besides not-found, a RoleDeleteException is labelled with the role name. A null role returns
     * null without a request.
     */
    public AciResponse deleteRole(Role role) throws AciException, RoleNotFoundException {
        AciResponse response = null;
        if (role != null) {
            // Setup ACI action
            final AciAction deleteRoleAction = new AciAction("RoleDelete");
            deleteRoleAction.setParameter(new ActionParameter("RoleName", role.getRolename()));
            // Run ACI action
            response = executeAction(deleteRoleAction);
            // Check response
            final IDOLException idolException = IDOLResponseChecker.check(response);
            if (idolException != null) {
                if (idolException instanceof RoleNotFoundException) {
                    final RoleNotFoundException rnfe = (RoleNotFoundException) idolException;
                    rnfe.setRolename(role.getRolename());
                    throw rnfe;
                } else if (idolException instanceof RoleDeleteException) {
                    final RoleDeleteException rde = (RoleDeleteException) idolException;
                    rde.setRolename(role.getRolename());
                    throw rde;
                } else
                    throw idolException;
            }
        }
        return response;
    }

    /**
     * Returns false without a request if either role is null. Otherwise bRecurse is passed as
     * Recurse and the autn:isroleinrole tag is read, defaulting to false when it is absent.
     */
    public boolean isRoleInRole(Role role, Role parentRole, boolean bRecurse) throws AciException,
            RoleNotFoundException {
        boolean bIsRoleInRole = false;
        if (role != null && parentRole != null) {
            // Setup ACI action
            final AciAction checkRoleAction = new AciAction("RoleIsRoleInRole");
            checkRoleAction.setParameter(new ActionParameter("RoleName", role.getRolename()));
            checkRoleAction.setParameter(new ActionParameter("ParentRoleName", parentRole.getRolename()));
            checkRoleAction.setParameter(new ActionParameter("Recurse", bRecurse));
            // Run ACI action
            final AciResponse response = executeAction(checkRoleAction);
            // Check response
            final IDOLException idolException = IDOLResponseChecker.check(response);
            if (idolException != null) {
                if (idolException instanceof RoleNotFoundException) {
                    final RoleNotFoundException rnfe = (RoleNotFoundException) idolException;
                    throw rnfe;
                } else
                    throw idolException;
            }
            bIsRoleInRole = response.getTagValue("autn:isroleinrole", false);
        }
        return bIsRoleInRole;
    }

    /**
     * Recursion is requested only when nDepth exceeds 1, and MaxLevels is then set to nDepth.
     * Example: nDepth 3 sends Recurse=true and MaxLevels=3, while nDepth 1, 0 or a negative value
     * sends Recurse=false with no MaxLevels.
     */
    public ArrayList getChildRoleList(Role role, int nDepth) throws AciException, RoleNotFoundException {
        // Initialise variables  
        final ArrayList alChildRoles = new ArrayList();
        if (role != null) {
            final boolean bRecurse = (nDepth > 1);
            // Setup ACI action
            final AciAction listChildRolesAction = new AciAction("RoleGetChildRoleList");
            listChildRolesAction.setParameter(new ActionParameter("RoleName", role.getRolename()));
            listChildRolesAction.setParameter(new ActionParameter("Recurse", bRecurse));
            if (bRecurse)
                listChildRolesAction.setParameter(new ActionParameter("MaxLevels", nDepth));
            // Run ACI action
            final AciResponse response = executeAction(listChildRolesAction);
            // Check response
            final IDOLException idolException = IDOLResponseChecker.check(response);
            if (idolException != null) {
                if (idolException instanceof RoleNotFoundException) {
                    final RoleNotFoundException rnfe = (RoleNotFoundException) idolException;
                    throw rnfe;
                } else
                    throw idolException;
            }
            // Parse response
            for (AciResponse acirRole = response.findFirstOccurrence("autn:role"); acirRole != null; acirRole = acirRole
                    .next("autn:role")) {
                final String sRoleName = acirRole.getValue();
                if (strValid(sRoleName))
                    alChildRoles.add(new Role(sRoleName));
            }
        }
        return alChildRoles;
    }

    /**
     * bRecurse is passed straight through as Recurse; no level limit is sent. A null role gives an
     * empty list without a request.
     */
    public ArrayList getParentRoleList(Role role, boolean bRecurse) throws AciException, RoleNotFoundException {
        // Initialise variables  
        final ArrayList alParentRoles = new ArrayList();
        if (role != null) {
            // Setup ACI action
            final AciAction listParentRolesAction = new AciAction("RoleGetParentRoleList");
            listParentRolesAction.setParameter(new ActionParameter("RoleName", role.getRolename()));
            listParentRolesAction.setParameter(new ActionParameter("Recurse", bRecurse));
            // Run ACI action
            final AciResponse response = executeAction(listParentRolesAction);
            // Check response
            final IDOLException idolException = IDOLResponseChecker.check(response);
            if (idolException != null) {
                if (idolException instanceof RoleNotFoundException) {
                    final RoleNotFoundException rnfe = (RoleNotFoundException) idolException;
                    rnfe.setRolename(role.getRolename());
                    throw rnfe;
                } else
                    throw idolException;
            }
            // Parse response
            for (AciResponse acirRole = response.findFirstOccurrence("autn:role"); acirRole != null; acirRole = acirRole
                    .next("autn:role")) {
                final String sRoleName = acirRole.getValue();
                if (strValid(sRoleName))
                    alParentRoles.add(new Role(sRoleName));
            }
        }
        return alParentRoles;
    }

    /**
     * Both roles must be non-null, because unlike addRoleToRole there is no null guard and their
     * names are read directly. A RoleNotFoundException is rethrown without a label.
     */
    public AciResponse removeRoleFromRole(Role role, Role parentRole) throws AciException, RoleNotFoundException {
        // Setup ACI action
        final AciAction addRoleToRoleAction = new AciAction("RoleRemoveRoleFromRole");
        addRoleToRoleAction.setParameter(new ActionParameter("RoleName", role.getRolename()));
        addRoleToRoleAction.setParameter(new ActionParameter("ParentRoleName", parentRole.getRolename()));
        // Run ACI action
        final AciResponse response = executeAction(addRoleToRoleAction);
        // Check response
        final IDOLException idolException = IDOLResponseChecker.check(response);
        if (idolException != null) {
            if (idolException instanceof RoleNotFoundException) {
                final RoleNotFoundException rnfe = (RoleNotFoundException) idolException;
                throw rnfe;
            } else
                throw idolException;
        }
        return response;
    }

    /**
     * Returns false without a request when the username, password or repository is blank; Domain
     * is optional. The response is not passed to IDOLResponseChecker. Only the autn:authenticate
     * tag is read, parsed by atob with false as the default.
     */
    public boolean authenticateUser(String sUserName, String sPassword, String sDomain, String sRepository)
            throws AciException {
        boolean bAuthenticated = false;
        if (strValid(sUserName) && strValid(sPassword) && strValid(sRepository)) {
            // Setup ACI action
            final AciAction securityAction = new AciAction("Security");
            securityAction.setParameter(new ActionParameter("Username", sUserName));
            securityAction.setParameter(new ActionParameter("Password", sPassword));
            if (strValid(sDomain))
                securityAction.setParameter(new ActionParameter("Domain", sDomain));
            securityAction.setParameter(new ActionParameter("Repository", sRepository));
            // Run ACI action
            final AciResponse response = executeAction(securityAction);
            // Parse response
            bAuthenticated = atob(response.getTagValue("autn:authenticate", "false"), false);
        }
        return bAuthenticated;
    }

    //******************************************************************************************************************
    //******************************************************************************************************************
    //******************************************************************************************************************
    //******************************************************************************************************************
    //
    // GENERIC COMMS SUPPORT METHODS
    //
    private AciResponse doAgentGetResults(Agent agent, ArrayList alAgentGetResultsParams) throws AciException,
            UserNotFoundException, AgentNotFoundException, DataStoreNotFoundException {
        // Sends AgentGetResults for the agent, with UTF8 output encoding, and returns the checked
        // response. A null agent returns null without a request. Not-found errors are labelled
        // with the owner name, else the owner ID, and with the agent name, else its UID.
        AciResponse response = null;
        if (agent != null) {
            // Build ACI parameters
            final AciAction agentGetResultsAction = new AciAction("AgentGetResults");
            agentGetResultsAction.setParameters(agentNameAndOwnerToActionParameters(agent));
            agentGetResultsAction.setParameter(new ActionParameter("DREOutputEncoding", "UTF8"));
            // The caller's extra parameters are added last, after the identification and the
            // encoding.
            agentGetResultsAction.setParameters(alAgentGetResultsParams);
            // Run ACI action
            response = executeAction(agentGetResultsAction);
            final IDOLException idolException = IDOLResponseChecker.check(response);
            if (idolException != null) {
                if (idolException instanceof UserNotFoundException) {
                    final UserNotFoundException unfe = (UserNotFoundException) idolException;
                    if (strValid(agent.getOwnername()))
                        unfe.setUsername(agent.getOwnername());
                    else if (strValid(agent.getOwnerID()))
                        unfe.setUsername(agent.getOwnerID());
                    throw unfe;
                } else if (idolException instanceof AgentNotFoundException) {
                    final AgentNotFoundException anfe = (AgentNotFoundException) idolException;
                    if (strValid(agent.getAgentname()))
                        anfe.setAgentname(agent.getAgentname());
                    else
                        anfe.setAgentname(agent.getUID());
                    throw anfe;
                } else
                    throw idolException;
            }
        }
        return response;
    }

    private AciResponse doProfileGetResults(Profile profile, ArrayList alProfileGetResultsParams) throws AciException,
            UserNotFoundException, DataStoreNotFoundException {
        // Identifies the profile through getUID() as the PID, whereas profileIDToActionParameters
        // reads getProfileID(). A null profile returns null without a request.
        AciResponse response = null;
        if (profile != null) {
            // Build ACI parameters
            final AciAction profileGetResultsAction = new AciAction("ProfileGetResults");
            profileGetResultsAction.setParameter(new ActionParameter("PID", profile.getUID()));
            profileGetResultsAction.setParameter(new ActionParameter("DREOutputEncoding", "UTF8"));
            profileGetResultsAction.setParameters(alProfileGetResultsParams);
            // Run ACI action
            response = executeAction(profileGetResultsAction);
            final IDOLException idolException = IDOLResponseChecker.check(response);
            if (idolException != null) {
                if (idolException instanceof UserNotFoundException) {
                    final UserNotFoundException unfe = (UserNotFoundException) idolException;
                    unfe.setUsername(profile.getOwnername());
                    throw unfe;
                } else
                    throw idolException;
            }
        }
        return response;
    }

    private ArrayList doCommunity(BaseAgent baseAgent, User user, ArrayList alCommunityParameters) throws AciException,
            UserNotFoundException, AgentNotFoundException, ProfileNotFoundException {
        // Initialise variables
        ArrayList alCommunityEntries = new ArrayList();
        // When the caller passes a list, that same list is used, so the identifying parameters are
        // appended to it; with null, a fresh list is used. An Agent is added by name and owner or
        // AID, a Profile by PID, and a user only when there is no baseAgent.
        final ArrayList alCommunityParamsToUse;
        if (alCommunityParameters == null)
            alCommunityParamsToUse = new ArrayList();
        else
            alCommunityParamsToUse = alCommunityParameters;
        // Add any additional parameters relating to what we want to look for
        if (baseAgent != null) {
            if (baseAgent instanceof Agent)
                alCommunityParamsToUse.addAll(agentNameAndOwnerToActionParameters((Agent) baseAgent));
            else if (baseAgent instanceof Profile)
                alCommunityParamsToUse.addAll(profileIDToActionParameters((Profile) baseAgent));
        } else if (user != null)
            alCommunityParamsToUse.addAll(usernameOrIDToActionParameters(user));
        // Setup ACI action
        final AciAction communityAction = new AciAction("Community");
        // Run ACI action in situations where we have additional parameters
        if (!alCommunityParamsToUse.isEmpty()) {
            communityAction.setParameters(alCommunityParamsToUse);
            final AciResponse response = executeAction(communityAction);
            // Check response
            final IDOLException idolException = IDOLResponseChecker.check(response);
            if (idolException != null) {
                // Each not-found error is labelled from whichever source was given, the user
                // taking priority for the owner name.
                if (idolException instanceof UserNotFoundException) {
                    final UserNotFoundException unfe = (UserNotFoundException) idolException;
                    if (user != null)
                        unfe.setUsername(user.getUsername());
                    else if (baseAgent != null)
                        unfe.setUsername(baseAgent.getOwnername());
                    throw unfe;
                } else if (idolException instanceof ProfileNotFoundException) {
                    final ProfileNotFoundException pnfe = (ProfileNotFoundException) idolException;
                    if (baseAgent != null)
                        pnfe.setProfilename(baseAgent.getName());
                    throw pnfe;
                } else if (idolException instanceof AgentNotFoundException) {
                    final AgentNotFoundException pnfe = (AgentNotFoundException) idolException;
                    if (baseAgent != null)
                        pnfe.setAgentname(baseAgent.getName());
                    throw pnfe;
                } else
                    throw idolException;
            }
            // Parse and return response
            alCommunityEntries = extractCommunityResultsFromAciResponse(baseAgent, user, response);
        }
        return alCommunityEntries;
    }

    // Helper method for doCommunity
    // Extracts the entries returned by community for the search object. Results for agent searches are
    // only returned if a hit is found directly matching the agent or profile.
    private ArrayList extractCommunityResultsFromAciResponse(BaseAgent baseAgent, User user, AciResponse response)
            throws ProfileNotFoundException, AgentNotFoundException, UserNotFoundException, AciException {
        // Initialise variables
        ArrayList alCommunityEntries = new ArrayList();
        // For an Agent source, each autn:agent entry is compared with the source, first by AID and
        // then by agent name plus owner name. The hits of a matching entry replace the result, so
        // when several entries match, the last one wins. For a Profile source, every hit in the
        // whole response is used. For a user, each child of responsedata yields its own list, so
        // the result is a list of lists.
        if (response != null) {
            if (baseAgent != null) {
                if (baseAgent instanceof Agent) {
                    final String sRequiredAgentName = baseAgent.getName();
                    final String sRequiredUserName = baseAgent.getOwnername();
                    final String sRequiredAgentID = baseAgent.getUID();
                    // Find results for agent  
                    for (AciResponse agentEntry = response.findFirstOccurrence("autn:agent"); agentEntry != null; agentEntry = agentEntry
                            .next("autn:agent")) {
                        final String sEntryAgentID = agentEntry.getTagValue("autn:aid");
                        final String sEntryAgentName = agentEntry.getTagValue("autn:agentname");
                        final String sEntryUserName = agentEntry.getTagValue("autn:parentname");
                        if (sEntryAgentID != null && sRequiredAgentID != null && sEntryAgentID.equals(sRequiredAgentID))
                            alCommunityEntries = buildSimilarListFromAciResponse(agentEntry);
                        if (sEntryAgentName != null && sRequiredAgentName != null
                                && sEntryAgentName.equals(sRequiredAgentName) && sEntryUserName != null
                                && sRequiredUserName != null && sEntryUserName.equals(sRequiredUserName))
                            alCommunityEntries = buildSimilarListFromAciResponse(agentEntry);
                    }
                } else if (baseAgent instanceof Profile)
                    // Find results for a profile
                    alCommunityEntries = buildSimilarListFromAciResponse(response);
            } else if (user != null) {
                final AciResponse acirResponseData = response.findFirstOccurrence("responsedata");
                if (acirResponseData != null)
                    for (AciResponse acirResultEntry = acirResponseData.child(); acirResultEntry != null; acirResultEntry = acirResultEntry
                            .next())
                        alCommunityEntries.add(buildSimilarListFromAciResponse(acirResultEntry));
            }
        }
        return alCommunityEntries;
    }

    private AciResponse doAgentRead(String sAgentname, String sAgentID, String sUsername,
            boolean bShowPositiveDocDetails) throws AciException, AgentNotFoundException, UserNotFoundException {
        // nAgentDetailsChoice is 0 when no identifier is usable, 1 for name plus username, and 2
        // for AID. A name without a username falls through to the AID. Example: name 'news',
        // username '' and ID '5' give choice 2 and send AID=5. Choice 0 returns null without a
        // request.
        AciResponse response = null;
        // Check parameters
        int nAgentDetailsChoice = 0;
        if (strValid(sAgentname) && strValid(sUsername))
            nAgentDetailsChoice = 1;
        else if (strValid(sAgentID))
            nAgentDetailsChoice = 2;
        if (nAgentDetailsChoice > 0) {
            // Build ACI parameters
            final AciAction agentReadAction = new AciAction("AgentRead");
            if (nAgentDetailsChoice == 1) {
                agentReadAction.setParameter(new ActionParameter("AgentName", sAgentname));
                agentReadAction.setParameter(new ActionParameter("Username", sUsername));
            } else if (nAgentDetailsChoice == 2)
                agentReadAction.setParameter(new ActionParameter("AID", sAgentID));
            if (bShowPositiveDocDetails)
                agentReadAction.setParameter(new ActionParameter("PositiveDocDetails", "true"));
            // Run ACI action
            response = executeAction(agentReadAction);
            // Check response
            final IDOLException idolException = IDOLResponseChecker.check(response);
            if (idolException != null) {
                if (idolException instanceof UserNotFoundException) {
                    UserNotFoundException unfe = (UserNotFoundException) idolException;
                    if (strValid(sUsername))
                        unfe.setUsername(sUsername);
                    throw unfe;
                } else if (idolException instanceof AgentNotFoundException) {
                    final AgentNotFoundException anfe = (AgentNotFoundException) idolException;
                    // The agent label matches the identifier that was actually sent, the name for
                    // choice 1 and the ID for choice 2.
                    if (nAgentDetailsChoice == 1)
                        anfe.setAgentname(sAgentname);
                    else if (nAgentDetailsChoice == 2)
                        anfe.setAgentname(sAgentID);
                    throw anfe;
                } else
                    throw idolException;
            }
        }
        return response;
    }

    private AciResponse doUserReadAgentList(User user) throws AciException, UserNotFoundException {
        // The user must be non-null. When neither the name nor the UID is valid, UserReadAgentList
        // is sent with no identifier, and any not-found error stays unlabelled.
        AciResponse response = null;
        // Setup ACI action
        final AciAction userReadAgentNamesAction = new AciAction("UserReadAgentList");
        if (strValid(user.getUsername()))
            userReadAgentNamesAction.setParameter(new ActionParameter("Username", user.getUsername()));
        else if (strValid(user.getUID()))
            userReadAgentNamesAction.setParameter(new ActionParameter("UID", user.getUID()));
        // Run ACI action
        response = executeAction(userReadAgentNamesAction);
        // Check response
        final IDOLException idolException = IDOLResponseChecker.check(response);
        if (idolException != null) {
            if (idolException instanceof UserNotFoundException) {
                final UserNotFoundException unfe = (UserNotFoundException) idolException;
                if (strValid(user.getUsername()))
                    unfe.setUsername(user.getUsername());
                else if (strValid(user.getUID()))
                    unfe.setUsername(user.getUID());
                throw unfe;
            } else
                throw idolException;
        }
        return response;
    }

    private AciResponse doProfileRead(User user) throws AciException, UserNotFoundException {
        // Reads every profile the user owns, by Username when valid and otherwise by UID. A null
        // user returns null without a request.
        AciResponse response = null;
        if (user != null) {
            // Setup ACI action
            final AciAction profileReadAction = new AciAction("ProfileRead");
            if (strValid(user.getUsername()))
                profileReadAction.setParameter(new ActionParameter("Username", user.getUsername()));
            else if (strValid(user.getUID()))
                profileReadAction.setParameter(new ActionParameter("UID", user.getUID()));
            // Run ACI action
            response = executeAction(profileReadAction);
            // Check response
            final IDOLException idolException = IDOLResponseChecker.check(response);
            if (idolException != null) {
                if (idolException instanceof UserNotFoundException) {
                    final UserNotFoundException unfe = (UserNotFoundException) idolException;
                    if (strValid(user.getUsername()))
                        unfe.setUsername(user.getUsername());
                    else if (strValid(user.getUID()))
                        unfe.setUsername(user.getUID());
                    throw unfe;
                } else
                    throw idolException;
            }
        }
        return response;
    }

    private AciResponse doProfileRead(String sProfileID) throws AciException, UserNotFoundException {
        // Reads a single profile by PID. A null ID returns null, and a not-found error is rethrown
        // without a label.
        AciResponse response = null;
        if (sProfileID != null) {
            // Setup ACI action
            final AciAction profileReadAction = new AciAction("ProfileRead");
            profileReadAction.setParameter(new ActionParameter("PID", sProfileID));
            // Run ACI action
            response = executeAction(profileReadAction);
            // Check response
            final IDOLException idolException = IDOLResponseChecker.check(response);
            if (idolException != null) {
                if (idolException instanceof UserNotFoundException) {
                    final UserNotFoundException unfe = (UserNotFoundException) idolException;
                    throw unfe;
                } else
                    throw idolException;
            }
        }
        return response;
    }

    private AciResponse doUserRead(String sUsername, String sUserID) throws AciException, UserNotFoundException {
        // Setup ACI action
        final AciAction userReadAction = new AciAction("UserRead");
        // Username takes priority over UID. The four fixed flags below request the security info,
        // fields, role list and every privilege ('*') that buildUserFromAciResponse parses. With
        // neither identifier, the request is sent without one, and a not-found error is labelled
        // with a fixed placeholder text.
        if (strValid(sUsername))
            userReadAction.setParameter(new ActionParameter("Username", sUsername));
        else if (strValid(sUserID))
            userReadAction.setParameter(new ActionParameter("UID", sUserID));
        userReadAction.setParameter(new ActionParameter("SecurityInfo", true));
        userReadAction.setParameter(new ActionParameter("SecurityFields", true));
        userReadAction.setParameter(new ActionParameter("RoleList", true));
        userReadAction.setParameter(new ActionParameter("Privilege", "*"));
        // Run ACI action
        final AciResponse response = executeAction(userReadAction);
        // Check response
        final IDOLException idolException = IDOLResponseChecker.check(response);
        if (idolException != null) {
            if (idolException instanceof UserNotFoundException) {
                final UserNotFoundException unfe = (UserNotFoundException) idolException;
                if (strValid(sUsername))
                    unfe.setUsername(sUsername);
                else if (strValid(sUserID))
                    unfe.setUsername(sUserID);
                else
                    unfe.setUsername("(no username or ID provided)");
                throw unfe;
            } else
                throw idolException;
        }
        return response;
    }

    //******************************************************************************************************************
    //******************************************************************************************************************
    //******************************************************************************************************************
    //******************************************************************************************************************
    //
    //  ACI PARAMETER HELPER METHODS
    //
    private static ArrayList agentNameAndOwnerToActionParameters(Agent agent) {
        // Returns AgentName plus the owner's Username or UID when the name and an owner are both
        // valid. Otherwise it returns AID alone when valid, and otherwise an empty list. Example:
        // name 'news' with no owner name or ID but AID '9' gives only AID=9.
        final ArrayList alParams = new ArrayList();
        if (agent != null) {
            ActionParameter apAgentname = null;
            ActionParameter apUser = null;
            // Form the agentname+user parameters. Prefer the use of names when present.
            if (strValid(agent.getAgentname())) {
                apAgentname = new ActionParameter("AgentName", agent.getAgentname());
                apUser = ownerToActionParameter(agent);
            }
            // Use either the names or the IDs... not both
            if (apAgentname != null && apUser != null) {
                alParams.add(apAgentname);
                alParams.add(apUser);
            } else if (strValid(agent.getAgentID()))
                alParams.add(new ActionParameter("AID", agent.getAgentID()));
        }
        return alParams;
    }

    /**
     * The agent's owner as Username, else as UID, or null when it has neither.
     */
    private static ActionParameter ownerToActionParameter(Agent agent) {
        if (strValid(agent.getOwnername()))
            return new ActionParameter("Username", agent.getOwnername());
        else if (strValid(agent.getOwnerID()))
            return new ActionParameter("UID", agent.getOwnerID());
        return null;
    }

    private static ArrayList profileIDToActionParameters(Profile profile) {
        // Gives an empty list when the profile is null or its PID is blank, leaving the caller to
        // send the action without an identifier.
        final ArrayList alParams = new ArrayList();
        if (profile != null)
            if (strValid(profile.getProfileID()))
                alParams.add(new ActionParameter("PID", profile.getProfileID()));
        return alParams;
    }

    private ArrayList agentToActionParameters(Agent agent) {
        // Flattens the agent into parameters for AgentAdd and, after its AgentName entries are
        // removed, for AgentEdit. The FIELD-prefixed names match those buildAgentFromAciResponse
        // reads from autn:fields once the prefix is dropped, for example FIELDDREMinScore is read
        // back as DREMinScore.
        final ArrayList alParams = new ArrayList();
        if (agent != null) {
            alParams.addAll(agentNameAndOwnerToActionParameters(agent));
            if (strValid(agent.getTraining()))
                alParams.add(new ActionParameter("Training", agent.getTraining()));
            ArrayList alTrainingDocs = agent.getTrainingDocs();
            if (alTrainingDocs != null && !alTrainingDocs.isEmpty()) {
                alParams.add(new ActionParameter("PositiveDocs", documentsToCSV(alTrainingDocs)));
                // If the ResultDocuments contain references we use Mode Reference otherwise use Mode ID
                if (isCallingDocsByReference())
                    alParams.add(new ActionParameter("Mode", "Reference"));
                else
                    alParams.add(new ActionParameter("Mode", "ID"));
            }
            if (strValid(agent.getLanguageType()))
                alParams.add(new ActionParameter("LanguageType", agent.getLanguageType()));
            // The threshold and the result count are sent on every call, so an edit always
            // overwrites them with the object's current values.
            alParams.add(new ActionParameter("FIELDDREMinScore", agent.getThreshold()));
            // Example: a maximum age of 30 is sent as FIELDDREMinDate=-30, and on reading,
            // DREMinDate -30 is negated back to 30. Zero or a negative age sends an empty value
            // instead.
            if (agent.getMaxAgeOfResults() > 0)
                // The DRE parameter's value is the number of days before today
                alParams.add(new ActionParameter("FIELDDREMinDate", -agent.getMaxAgeOfResults()));
            else if (agent.getMaxAgeOfResults() <= 0)
                // So just blank it out
                alParams.add(new ActionParameter("FIELDDREMinDate", ""));

            alParams.add(new ActionParameter("FIELDDREMaxResults", agent.getNumResults()));
            // Show in community and sharing parameters
            alParams.add(new ActionParameter("FIELDPrivate", !agent.isShownInCommunity()));
            alParams.add(new ActionParameter("FIELDShared", agent.isSharedCopy()));
            // Other fields
            alParams.add(new ActionParameter("FIELDAlert", agent.isAlerting()));
            alParams.add(new ActionParameter("FIELDEmail", agent.isEmailing()));
            final ArrayList alDatabases = agent.getDatabases();
            // Blank database names are skipped and the rest are URL encoded through the inherited
            // URLEncode, then sent as one list-valued parameter. The reader splits the stored
            // value on '+' and decodes each part. An empty or null list sends an empty value,
            // which removes the databases.
            if (alDatabases != null && !alDatabases.isEmpty()) {
                // Populate encoded array list
                final ArrayList alEncodedDatabases = new ArrayList();
                for (Iterator itDatabases = alDatabases.iterator(); itDatabases.hasNext();) {
                    final String database = (String) itDatabases.next();
                    if (strValid(database))
                        alEncodedDatabases.add(URLEncode(database));
                }
                alParams.add(new ActionParameter("FIELDDREDatabaseMatch", alEncodedDatabases));
            } else
                alParams.add(new ActionParameter("FIELDDREDatabaseMatch", "")); // Clear them
            // Custom fields are added after the built-in ones, each as FIELD plus the field name,
            // with an empty string when the value is missing.
            for (Iterator itAgentFieldNames = agent.getAgentFieldNames().iterator(); itAgentFieldNames.hasNext();) {
                final String sAgentFieldName = (String) itAgentFieldNames.next();
                final String sAgentFieldValue = agent.getAgentFieldValue(sAgentFieldName, "");
                alParams.add(new ActionParameter("FIELD" + sAgentFieldName, sAgentFieldValue));
            }
        }
        return alParams;
    }

    private static String generatePassword() {
        // Draws a uniform number in the range 0 to 2^130-1 and writes it in base 32, 5 bits per
        // digit, so at most 26 characters. Leading zero digits are not written, so a small draw
        // gives a shorter password.
        return new BigInteger(130, new SecureRandom()).toString(32);
    }

    private static ArrayList usernameOrIDToActionParameters(User user) {
        // Sends the Username when valid, otherwise the UID, and never both. A null user or one
        // with neither identifier gives an empty list.
        final ArrayList alParams = new ArrayList();
        if (user != null)
            if (strValid(user.getUsername()))
                alParams.add(new ActionParameter("Username", user.getUsername()));
            else if (strValid(user.getUID()))
                alParams.add(new ActionParameter("UID", user.getUID()));
        return alParams;
    }

    private static ArrayList userToActionParameters(User user) {
        // Builds the full user parameter set for UserAdd, UserEdit, UserCopy and UserDelete. The
        // user is identified by name or UID, followed by the email, the custom fields as FIELD
        // plus name, and the security fields.
        final ArrayList alParams = new ArrayList();
        if (user != null) {
            alParams.addAll(usernameOrIDToActionParameters(user));
            // Without a name or UID nothing else is added, so an unidentified user yields an empty
            // list rather than fields with no owner.
            final boolean bContinue = !alParams.isEmpty();
            if (bContinue) {
                if (strValid(user.getEmail()))
                    alParams.add(new ActionParameter("EmailAddress", user.getEmail()));
                for (Iterator itFields = user.getUserFieldNames().iterator(); itFields.hasNext();) {
                    final String sUserFieldName = (String) itFields.next();
                    final String sUserFieldValue = user.getUserFieldValue(sUserFieldName, "");
                    alParams.add(new ActionParameter("FIELD" + sUserFieldName, sUserFieldValue));
                }
                // Security type fields, only where a value is set
                for (Iterator itSecurityTypes = user.getSecurityTypes().iterator(); itSecurityTypes.hasNext();) {
                    final SecurityType securityType = (SecurityType) itSecurityTypes.next();
                    final String sTypeName = securityType.getRepositoryName();
                    for (Iterator itSecurityTypeFields = securityType.getSecurityFieldNames().iterator(); itSecurityTypeFields
                            .hasNext();) {
                        final String sFieldName = (String) itSecurityTypeFields.next();
                        final String sFieldValue = securityType.getSecurityFieldValue(sFieldName);
                        // Only non-blank values are sent, named SECURITY plus the repository name
                        // plus the field name. Example: repository 'repo' with field 'domain'
                        // gives SECURITYrepodomain.
                        if (strValid(sFieldValue))
                            alParams.add(new ActionParameter("SECURITY" + sTypeName + sFieldName, sFieldValue));
                    }
                }
            }
        }
        return alParams;
    }

    //******************************************************************************************************************
    //******************************************************************************************************************
    //******************************************************************************************************************
    //******************************************************************************************************************
    //
    // ACI->OBJECT HELPER METHODS
    //
    private ArrayList buildSimilarListFromAciResponse(AciResponse response) throws AciException, UserNotFoundException,
            AgentNotFoundException, ProfileNotFoundException {
        // Adds one entry per autn:hit, and each entry costs a further read, so n hits mean n extra
        // requests. A hit from neither the agent nor the profile database adds a null entry.
        final ArrayList alSimilarResultList = new ArrayList();
        if (response != null) {
            for (AciResponse acirResultsData = response.findFirstOccurrence("autn:hit"); acirResultsData != null; acirResultsData = acirResultsData
                    .next("autn:hit"))
                alSimilarResultList.add(buildSimilarBaseAgentFromHit(acirResultsData));
        }
        return alSimilarResultList;
    }

    private BaseAgent buildSimilarBaseAgentFromHit(AciResponse acirHit) throws AciException, UserNotFoundException,
            AgentNotFoundException, ProfileNotFoundException {
        // Agent hits are read by the NAME and USERNAME fields when both are valid and by the
        // reference as AID otherwise. Profile hits are read by the reference as PID. Any other
        // database leaves null.
        BaseAgent baseAgent = null;
        if (acirHit != null) {
            final String reference = acirHit.getTagValue("autn:reference");
            final String database = acirHit.getTagValue("autn:database");
            final String agentname = acirHit.getTagValue("NAME");
            final String username = acirHit.getTagValue("USERNAME");
            if (database.equalsIgnoreCase("agent")) { 
                if(StringUtils.strValid(agentname) && StringUtils.strValid(username))
                    baseAgent = getAgent(agentname, username);
                else
                    // Fall back to reading the agent by its ID
                    baseAgent = getAgent(reference);
            } else if (database.equalsIgnoreCase("profile"))
                baseAgent = getProfile(reference);
        }
        return baseAgent;
    }

    private Profile buildProfileFromAciResponse(AciResponse acirProfile) throws AciException {
        // Entries without autn:pid give null. The division defaults to 1 when the tag is missing
        // or unparsable, and the owner ID comes from autn:parent.
        Profile profile = null;
        if (acirProfile != null) {
            final String sProfileID = acirProfile.getTagValue("autn:pid");
            if (sProfileID != null) {
                profile = new Profile(sProfileID);
                profile.setDivision(StringUtils.atoi(acirProfile.getTagValue("autn:division"), 1));
                profile.setNamedArea(acirProfile.getTagValue("autn:namedarea"));
                profile.setOwnerID(acirProfile.getTagValue("autn:parent"));
                final String sOwnerName = acirProfile.getTagValue("autn:parentusername");
                // When the response carries no owner username, it is looked up by the owner ID
                // with an extra UserRead. If that user is not found, the owner name stays unset
                // and no error is raised.
                if (!strValid(sOwnerName)) {
                    try {
                        final User profileOwner = getUserFromID(profile.getOwnerID());
                        if (profileOwner != null)
                            profile.setOwnername(profileOwner.getUsername());
                    } catch (UserNotFoundException unfe) {
                        /* Only had the userID so can't do much if not matched */
                    }
                } else
                    profile.setOwnername(sOwnerName);
            }
        }
        return profile;
    }

    private Agent buildAgentFromAciResponse(AciResponse acirAgent) throws AciException, UserNotFoundException {
        // Both the agent name and the owner name must be present, otherwise null is returned. The
        // UID, owner ID, language type, training text and training documents are copied, and each
        // child of autn:fields is then mapped by name, compared case-insensitively.
        Agent agent = null;
        if (acirAgent != null) {
            final String sAgentname = acirAgent.getTagValue("autn:agentname");
            final String sOwnername = acirAgent.getTagValue("autn:parentname");
            final String sAgentID = acirAgent.getTagValue("autn:aid");
            final String sAgentOwnerID = acirAgent.getTagValue("autn:parent");
            String sLanguageType = acirAgent.getTagValue("autn:languagetype");
            // Fall back to the language tag without the autn: namespace
            if (!strValid(sLanguageType))
                sLanguageType = acirAgent.getTagValue("DRELanguageType");
            if (sAgentname != null && sOwnername != null) {
                agent = new Agent();
                agent.setAgentname(sAgentname);
                agent.setOwnername(sOwnername);
                agent.setUID(sAgentID);
                agent.setOwnerID(sAgentOwnerID);
                agent.setLanguageType(sLanguageType);
                agent.setTraining(acirAgent.getTagValue("autn:training"));
                agent.setTrainingDocs(buildTrainingDocListFromAciResponse(acirAgent));
                AciResponse acirFields = acirAgent.findFirstOccurrence("autn:fields");
                if (acirFields != null) {
                    for (AciResponse acirField = acirFields.child(); acirField != null; acirField = acirField.next()) {
                        String sFieldName = acirField.getName();
                        String sFieldValue = acirField.getValue();

                        // The stored value holds URL-encoded names joined by '+', the separator
                        // these constructors set. Each part is decoded with the inherited
                        // getEncoding() and added in order.
                        if (sFieldName.equalsIgnoreCase("DREDatabaseMatch")) {
                            StringTokenizer stDatabases = new StringTokenizer(sFieldValue, "+");
                            while (stDatabases.hasMoreTokens()) {
                                try {
                                    // Database names are URL encoded
                                    final String sDatabaseName = HTTPUtils.URLDecode(stDatabases.nextToken(),
                                            getEncoding());
                                    agent.addDatabase(sDatabaseName);
                                } catch (Exception e) {
                                    throw new AciException(e);
                                }
                            }
                        } else if (sFieldName.equalsIgnoreCase("DREMinScore"))
                            agent.setThreshold(StringUtils.atoi(sFieldValue, 0));
                        else if (sFieldName.equalsIgnoreCase("DREMaxResults"))
                            agent.setNumResults(StringUtils.atoi(sFieldValue, 0));
                        else if (sFieldName.equalsIgnoreCase("DREMinDate"))
                            agent.setMaxAgeOfResults(-StringUtils.atoi(sFieldValue, 0));
                        else if (sFieldName.equalsIgnoreCase("Shared"))
                            agent.setSharedCopy(atob(sFieldValue, false));
                        else if (sFieldName.equalsIgnoreCase("Retrained"))
                            agent.setRetrained(atob(sFieldValue, false));
                        else if (sFieldName.equalsIgnoreCase("Private"))
                            agent.setShownInCommunity(!atob(sFieldValue, false));
                        else if (sFieldName.equalsIgnoreCase("Email"))
                            agent.setEmailing(atob(sFieldValue, false));
                        else if (sFieldName.equalsIgnoreCase("Alert"))
                            agent.setAlerting(atob(sFieldValue, false));
                        else
                            agent.setAgentField(sFieldName, sFieldValue);
                    }
                }
            }
        }
        return agent;
    }

    private static ArrayList buildTrainingDocListFromAciResponse(AciResponse acirAgent) {
        // Initialise variables  
        final ArrayList alTrainingDocs = new ArrayList();
        if (acirAgent != null) {
            final AciResponse acirPosTrainingDocs = acirAgent.findFirstOccurrence("autn:positivedocs");
            if (acirPosTrainingDocs != null) {
                // Check if we have a structure containing documentdetails entries  
                AciResponse acirDocumentDetails = acirPosTrainingDocs.findFirstOccurrence("autn:documentdetails");
                // If no documentdetails entries found then try using a simpler structure (the doc ref only)
                if (acirDocumentDetails == null) {
                    for (AciResponse acirTrainingDocRef = acirPosTrainingDocs.findFirstOccurrence("autn:reference"); acirTrainingDocRef != null; acirTrainingDocRef = acirTrainingDocRef
                            .next("autn:reference"))
                        alTrainingDocs.add(new ResultDocument(acirTrainingDocRef.getValue()));
                } else
                    // Parse documentdetail entries
                    while (acirDocumentDetails != null) {
                        // Each doc should contain a 'hit' with all the details needed
                        final AciResponse acirHit = acirDocumentDetails.findFirstOccurrence("autn:hit");
                        // A documentdetails entry without a hit is skipped instead of adding an
                        // empty document.
                        if (acirHit != null)
                            alTrainingDocs.add(buildResultDocumentFromAciResponse(acirHit));
                        acirDocumentDetails = acirDocumentDetails.next("autn:documentdetails");
                    }
            }
        }
        return alTrainingDocs;
    }

    private static User buildUserFromAciResponse(AciResponse acirUser) {
        // A username is required; without autn:username null is returned. Roles, custom fields,
        // privileges and security types are each parsed by their own helper from the same
        // response.
        User user = null;
        if (acirUser != null) {
            final String sUsername = acirUser.getTagValue("autn:username");
            final String sUserID = acirUser.getTagValue("autn:uid");
            if (sUsername != null) { // Need at least the username field at the moment
                user = new User(sUsername);
                if (sUserID != null)
                    user.setUID(sUserID); // Set the user id if defined
                final String value = acirUser.getTagValue("autn:lastloggedin");
                // autn:lastloggedin holds seconds and is multiplied by 1000 for Date, which takes
                // milliseconds. Example: 60 becomes 60000. The date is set only when the tag is
                // non-blank.
                if (strValid(value))
                    user.setLastLoggedIn(new Date(atol(value, 0L) * 1000L)); // JVM works in millis since 1/1/1970
                user.setEmail(acirUser.getTagValue("autn:emailaddress"));
                user.setSecurityInfo(acirUser.getTagValue("autn:securityinfo"));
                user.setMaxAgents(StringUtils.atoi(acirUser.getTagValue("autn:maxagents"), 0));
                user.setNumAgents(StringUtils.atoi(acirUser.getTagValue("autn:numagents"), 0));
                user.setRoles(buildUserRoleListFromAciResponse(acirUser));
                user.setUserFields(buildUserFieldsFromAciResponse(acirUser));
                user.setPrivileges(buildUserPrivilegeListFromAciResponse(acirUser));
                user.setSecurityTypes(buildUserSecurityTypesFromAciResponse(acirUser));
            }
        }
        return user;
    }

    private static ArrayList buildUserRoleListFromAciResponse(AciResponse acirUser) {
        // Each autn:role element becomes a Role. Unlike getRoleList, blank values are not filtered
        // out here.
        final ArrayList alRolenames = new ArrayList();
        if (acirUser != null)
            for (AciResponse acirUserEntry = acirUser.findFirstOccurrence("autn:role"); acirUserEntry != null; acirUserEntry = acirUserEntry
                    .next("autn:role"))
                alRolenames.add(new Role(acirUserEntry.getValue()));
        return alRolenames;
    }

    private static ArrayList buildUserPrivilegeListFromAciResponse(AciResponse acirUser) {
        // Each autn:privilege entry yields a Privilege named by autn:name, or an empty name when
        // the tag is missing. Its values are all the autn:value elements found from the entry's
        // first child onward.
        final ArrayList alPrivileges = new ArrayList();
        if (acirUser != null) {
            for (AciResponse acirUserEntry = acirUser.findFirstOccurrence("autn:privilege"); acirUserEntry != null; acirUserEntry = acirUserEntry
                    .next("autn:privilege")) {
                final Privilege privilege = new Privilege(acirUserEntry.getTagValue("autn:name", ""));
                for (AciResponse acirPrivilegeValue = acirUserEntry.child().findFirstOccurrence("autn:value"); acirPrivilegeValue != null; acirPrivilegeValue = acirPrivilegeValue
                        .next("autn:value"))
                    privilege.addValue(acirPrivilegeValue.getValue());
                alPrivileges.add(privilege);
            }
        }
        return alPrivileges;
    }

    private static HashMap buildUserFieldsFromAciResponse(AciResponse acirUser) {
        // Maps each child of autn:fields to its value. HashMap.put replaces earlier values, so a
        // repeated field name keeps its last value.
        final HashMap hmUserFields = new HashMap();
        if (acirUser != null) {
            AciResponse acirFields = acirUser.findFirstOccurrence("autn:fields");
            if (acirFields != null)
                for (AciResponse acirField = acirFields.child(); acirField != null; acirField = acirField.next())
                    hmUserFields.put(acirField.getName(), acirField.getValue());
        }
        return hmUserFields;
    }

    private static ArrayList buildUserSecurityTypesFromAciResponse(AciResponse acirUser) {
        // Each child of autn:security, except the count element, is one repository's SecurityType.
        // That child's own children are the field names and values.
        final ArrayList alSecurityTypes = new ArrayList();
        if (acirUser != null) {
            final AciResponse acirSecurity = acirUser.findFirstOccurrence("autn:security");
            if (acirSecurity != null)
                for (AciResponse acirSecurityType = acirSecurity.child(); acirSecurityType != null; acirSecurityType = acirSecurityType
                        .next()) {
                    final String sSecurityTypeName = acirSecurityType.getName();
                    if (!sSecurityTypeName.equals("autn:numsecuritytypes")) {
                        final SecurityType securityType = new SecurityType(sSecurityTypeName);
                        for (AciResponse acirField = acirSecurityType.child(); acirField != null; acirField = acirField
                                .next())
                            securityType.setSecurityFieldValue(acirField.getName(), acirField.getValue());
                        alSecurityTypes.add(securityType);
                    }
                }
        }
        return alSecurityTypes;
    }

    private static ArrayList buildExpertListFromAciResponse(AciResponse response) {
        // Moves on with next() and no tag name, unlike the other loops here. Every following
        // sibling is visited, and entries without a reference are skipped.
        final ArrayList alExperts = new ArrayList();
        if (response != null) {
            for (AciResponse acioHit = response.findFirstOccurrence("autn:hit"); acioHit != null; acioHit = acioHit
                    .next()) {
                final String sDatabase = acioHit.getTagValue("autn:database", "");
                final String sID = acioHit.getTagValue("autn:reference");
                BaseAgent communityEntry = null;
                if (sID != null) {
                    // Agent entries also take the NAME field. Profiles get only their ID, and
                    // entries from any other database are dropped. Both kinds take their owner ID
                    // from PARENT and their owner name from USERNAME.
                    if (sDatabase.equalsIgnoreCase("agent")) {
                        communityEntry = new Agent(sID);
                        communityEntry.setName(acioHit.getTagValue("NAME"));
                    } else if (sDatabase.equalsIgnoreCase("profile"))
                        communityEntry = new Profile(sID);
                }
                if (communityEntry != null) {
                    communityEntry.setOwnerID(acioHit.getTagValue("PARENT"));
                    communityEntry.setOwnername(acioHit.getTagValue("USERNAME"));
                    alExperts.add(communityEntry);
                }
            }
        }
        return alExperts;
    }
}
