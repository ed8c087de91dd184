/*
 * Exercises IDOLService's user, role, privilege, agent, profiling and collaboration calls against
 * a fresh server per test. Users come from addUser, which sets a password derived from the name.
 * Agents come from agent(), which fills only name, owner and training, so each test sets any other
 * field before createAgent. The tests for agent results, profiles and expertise index documents
 * first, because those results are computed from indexed content. names() reduces mixed lists of
 * roles, privileges and agents to plain names for comparison with string lists.
 */
package com.torbetia.aci.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import com.torbetia.aci.businessobjects.Agent;
import com.torbetia.aci.businessobjects.BaseAgent;
import com.torbetia.aci.businessobjects.Privilege;
import com.torbetia.aci.businessobjects.Profile;
import com.torbetia.aci.businessobjects.ResultDocument;
import com.torbetia.aci.businessobjects.Role;
import com.torbetia.aci.businessobjects.SecurityType;
import com.torbetia.aci.businessobjects.User;
import com.torbetia.aci.exceptions.AgentExistsException;
import com.torbetia.aci.exceptions.PrivilegeExistsException;
import com.torbetia.aci.exceptions.RoleDeleteException;
import com.torbetia.aci.exceptions.RoleExistsException;
import com.torbetia.aci.exceptions.UserNotFoundException;

public class UserServerTest extends StandInTestCase
{
    /**
     * The password is the name plus "-pw". The authentication checks later rely on this form.
     */
    private User addUser(String name) throws Exception
    {
        User user = new User(name);
        user.setPassword(name + "-pw");
        return idol.useUserFunctionality().addUser(user);
    }

    /**
     * Builds the Agent locally only; nothing is stored until it is passed to createAgent.
     */
    private Agent agent(String name, String owner, String training)
    {
        Agent agent = new Agent();
        agent.setAgentname(name);
        agent.setOwnername(owner);
        agent.setTraining(training);
        return agent;
    }

    /**
     * Roles give their role name, privileges their privilege name and agents their name. Anything
     * else, such as a plain string, is passed through unchanged.
     */
    private static List names(List items)
    {
        return collect(items, item -> item instanceof Role ? ((Role) item).getRolename() : item instanceof Privilege
            ? ((Privilege) item).getPrivilegeName() : item instanceof BaseAgent ? ((BaseAgent) item).getName() : item);
    }

    @Test
    public void usersAreAddedReadCopiedAndAuthenticated() throws Exception
    {
        UserFunctionality users = idol.useUserFunctionality();
        User bob = new User("bob");
        bob.setEmail("bob@example.org");
        bob.setUserField("DEPT", "sales");
        SecurityType ldap = new SecurityType("LDAP");
        ldap.setSecurityFieldValue("password", "secret");
        bob.addSecurityType(ldap);
        // No password was set on the User passed in, yet it has one afterwards, so addUser fills
        // it into that object. The returned user carries the email, the user field and the
        // security field value.
        User added = users.addUser(bob);
        assertTrue(bob.getPassword().length() > 0);
        assertEquals("bob@example.org", added.getEmail());
        assertEquals("sales", added.getUserFieldValue("DEPT"));
        assertEquals("secret", ((SecurityType) added.getSecurityTypes().get(0)).getSecurityFieldValue("password"));
        // Reads the user back by the UID on the returned object.
        assertEquals("bob", users.getUserFromID(added.getUID()).getUsername());
        addUser("ann");

        bob.setEmail("robert@example.org");
        bob.setPassword("");
        assertEquals("robert@example.org", users.updateUser(bob).getEmail());
        // The copy takes its email from the source user.
        assertEquals("robert@example.org", users.copyUser(bob, "rob").getEmail());
        // With a null role, every user is listed in creation order.
        assertEquals(Arrays.asList("bob", "ann", "rob"), users.getUsernamesInRole(null));
        // The delete needs only the username.
        users.deleteUser(new User("rob"));
        assertEquals(Arrays.asList("bob", "ann"), users.getUsernamesInRole(null));
        try
        {
            users.getUser("rob");
            fail("a deleted user was read");
        }
        catch (UserNotFoundException e)
        {
            assertEquals("The user rob could not be found on IDOL.", e.getMessage());
        }

        // The LDAP security field's password authenticates and a wrong one does not. For the
        // second user, whose only credential is the addUser password, type Other is refused while
        // "ldap" with a domain accepts it, and the last-login time is then set.
        assertTrue(users.authenticateUser("bob", "secret", null, "LDAP"));
        assertFalse(users.authenticateUser("bob", "wrong", null, "LDAP"));
        assertFalse(users.authenticateUser("ann", "ann-pw", null, "Other"));
        assertTrue(users.authenticateUser("ann", "ann-pw", "corp", "ldap"));
        assertTrue(users.getUser("ann").getLastLoggedIn() != null);
    }

    @Test
    public void rolesFormAHierarchyAndHoldUsers() throws Exception
    {
        UserFunctionality users = idol.useUserFunctionality();
        // The second argument is the parent role, and null makes a top-level role. The three calls
        // build a chain: staff, then sales under it, then north under sales.
        users.addRole(new Role("staff"), null);
        users.addRole(new Role("sales"), new Role("staff"));
        users.addRole(new Role("north"), new Role("sales"));
        try
        {
            // A second role with an existing name raises RoleExistsException.
            users.addRole(new Role("sales"), null);
            fail("a role was added twice");
        }
        catch (RoleExistsException e)
        {
        }
        assertEquals(Arrays.asList("staff", "sales", "north"), users.getRoleList());
        // With true, a grandparent counts; with false, only a direct parent does.
        assertTrue(users.isRoleInRole(new Role("north"), new Role("staff"), true));
        assertFalse(users.isRoleInRole(new Role("north"), new Role("staff"), false));
        // The number is the depth: 1 gives direct children only, and 3 also reaches grandchildren.
        assertEquals(Arrays.asList("sales"), names(users.getChildRoleList(new Role("staff"), 1)));
        assertEquals(Arrays.asList("sales", "north"), names(users.getChildRoleList(new Role("staff"), 3)));
        // A Role built with the name in capitals is still found in the HashSet, so Role equality
        // and hashing ignore case.
        assertTrue(new HashSet(users.getChildRoleList(new Role("staff"), 3)).contains(new Role("NORTH")));
        // Parents are listed nearest first, and the recursive form adds the grandparent.
        assertEquals(Arrays.asList("sales", "staff"), names(users.getParentRoleList(new Role("north"), true)));
        assertEquals(Arrays.asList("sales"), names(users.getParentRoleList(new Role("north"), false)));

        addUser("bob");
        addUser("ann");
        // The User returned by addUserToRole already lists its new role.
        assertEquals(Arrays.asList(new Role("sales")), users.addUserToRole(new User("bob"), new Role("sales")).getRoles());
        users.addUserToRole(new User("ann"), new Role("sales"));
        assertEquals(Arrays.asList("bob", "ann"), users.getUsernamesInRole(new Role("sales")));
        assertTrue(users.removeUserFromRole(new User("bob"), new Role("sales")).getRoles().isEmpty());
        try
        {
            // sales still has north as a child, so deleting it raises RoleDeleteException.
            users.deleteRole(new Role("sales"));
            fail("a role with children was deleted");
        }
        catch (RoleDeleteException e)
        {
        }
        users.removeRoleFromRole(new Role("north"), new Role("sales"));
        // Once north is detached, the delete succeeds even though a user is still in the role.
        // north stays in the list, and the user's roles become empty.
        users.deleteRole(new Role("sales"));
        assertEquals(Arrays.asList("staff", "north"), users.getRoleList());
        assertTrue(users.getUser("ann").getRoles().isEmpty());
    }

    @Test
    public void privilegeValuesAreSetPerRole() throws Exception
    {
        UserFunctionality users = idol.useUserFunctionality();
        users.addRole(new Role("staff"), null);
        users.addRole(new Role("sales"), new Role("staff"));
        // The second argument matches isSingleValued, which is checked below for community.
        users.addPrivilege(new Privilege("community", false));
        users.addPrivilege(new Privilege("home", true));
        try
        {
            users.addPrivilege(new Privilege("home", true));
            fail("a privilege was added twice");
        }
        catch (PrivilegeExistsException e)
        {
        }
        users.deletePrivilege(new Privilege("home"));
        Privilege community = (Privilege) users.getPrivilegeList().get(0);
        assertEquals(1, users.getPrivilegeList().size());
        // Privilege equality and hashing ignore case, as with Role.
        assertTrue(new HashSet(users.getPrivilegeList()).contains(new Privilege("Community")));
        assertFalse(community.isSingleValued());

        community.setValues(Arrays.asList("c1", "c2"));
        // Positive values: c1 and c2 on staff, and c3 on sales. The false flag on the third call
        // stores c2 for sales as a negative value.
        users.setPrivilegeValuesForRole(community, new Role("staff"), true);
        community.setValues(Arrays.asList("c3"));
        users.setPrivilegeValuesForRole(community, new Role("sales"), true);
        community.setValues(Arrays.asList("c2"));
        users.setPrivilegeValuesForRole(community, new Role("sales"), false);
        Privilege read = new Privilege("community", false);
        assertEquals(Arrays.asList("c3"), users.getPrivilegeValuesForRole(read, new Role("sales"), null, false).getValues());
        // Without inheritance, sales has only its own c3. With inheritance, staff's c1 follows,
        // while staff's c2 is absent, matching the negative c2 stored on sales.
        assertEquals(Arrays.asList("c3", "c1"), users.getPrivilegeValuesForRole(read, new Role("sales"), null, true).getValues());
        // Asking for the negative type returns the value stored with the false flag.
        assertEquals(Arrays.asList("c2"), users.getPrivilegeValuesForRole(read, new Role("sales"), "negative", false).getValues());
        addUser("bob");
        users.addUserToRole(new User("bob"), new Role("sales"));
        // A user in sales gets the same values as the inherited positive lookup on that role.
        assertEquals(Arrays.asList("c3", "c1"), users.getUser("bob").getPrivilegeValues("community"));
    }

    @Test
    public void agentsAreManagedPerOwner() throws Exception
    {
        AgentFunctionality agents = idol.useAgentFunctionality();
        addUser("bob");
        addUser("ann");
        Agent news = agent("news", "bob", "rugby scores");
        news.addDatabase("My DB");
        news.setMaxAgeOfResults(7);
        agents.createAgent(news);
        agents.createAgent(agent("cooking", "bob", "pasta recipes"));
        try
        {
            agents.createAgent(agent("news", "bob", "again"));
            fail("an agent was added twice");
        }
        catch (AgentExistsException e)
        {
            // A duplicate agent name for the same owner raises AgentExistsException with this
            // exact message.
            assertEquals("Agent news already exists for this user.", e.getMessage());
        }
        Agent read = agents.getAgent("news", "bob");
        assertEquals("rugby scores", read.getTraining());
        // The database list and the maximum age set before createAgent come back unchanged.
        assertEquals(Arrays.asList("My DB"), read.getDatabases());
        assertEquals(7, read.getMaxAgeOfResults());
        assertEquals("news", agents.getAgent(read.getAgentID()).getAgentname());
        // An owner's agent names are listed in creation order.
        assertEquals(Arrays.asList("news", "cooking"), agents.getAgentNames(new User("bob")));

        read.setTraining("rugby league");
        // The single-argument update keeps the name and changes the training.
        agents.updateAgent(read);
        assertEquals("rugby league", agents.getAgent("news", "bob").getTraining());
        read.setAgentname("sport");
        // The rename is applied through the two-argument update, and the renamed agent keeps its
        // place before cooking.
        agents.updateAgent(read, true);
        assertEquals(Arrays.asList("sport", "cooking"), names(agents.getAgentList(new User("bob"))));

        // The copy belongs to the other user under the new name, with the training copied.
        Agent copy = agents.copyAgent(read, new User("ann"), "ann-sport");
        assertEquals("ann", copy.getOwnername());
        assertEquals("rugby league", copy.getTraining());
        // Sharing creates an agent under the other user that is marked isSharedCopy and has the
        // same training.
        agents.shareAgent(read, new User("ann"), "shared-watch");
        Agent shared = agents.getAgent("shared-watch", "ann");
        assertTrue(shared.isSharedCopy());
        assertEquals("rugby league", shared.getTraining());
        agents.deleteAgent(agents.getAgent("cooking", "bob"));
        assertEquals(Arrays.asList("sport"), agents.getAgentNames(new User("bob")));

        Agent bobWatch = agent("harbour-watch", "bob", "ships");
        agents.createAgent(agent("harbour-watch", "ann", "boats"));
        // Two owners now each have an agent called harbour-watch. Updating one owner's agent must
        // leave the other's training unchanged.
        agents.createAgent(bobWatch);
        bobWatch.setTraining("tides");
        agents.updateAgent(bobWatch);
        assertEquals("boats", agents.getAgent("harbour-watch", "ann").getTraining());
        assertEquals("tides", agents.getAgent("harbour-watch", "bob").getTraining());
    }

    @Test
    public void agentResultsComeFromTrainingAndTheAgentsDatabases() throws Exception
    {
        // r1 and c1 are in Sport and r2 is in News, so a rugby agent limited to Sport should
        // return only r1.
        index("r1", "Rugby final", "Sport", "rugby scores today");
        index("r2", "Rugby news", "News", "rugby scores again");
        index("c1", "Cricket", "Sport", "cricket scores");
        addUser("bob");
        Agent sport = agent("sport", "bob", "rugby");
        sport.addDatabase("Sport");
        sport.setThreshold(10);
        AgentFunctionality agents = idol.useAgentFunctionality();
        agents.createAgent(sport);
        assertEquals(Arrays.asList("r1"), QueryServerTest.references(agents.getAgentResults(sport, null)));

        ArrayList docs = new ArrayList();
        docs.add(new ResultDocument("c1"));
        // Retraining passes a ResultDocument that carries only the reference c1. The stored
        // training document comes back with its title, and the agent is marked as retrained.
        agents.retrainAgent(sport, docs);
        Agent retrained = agents.getAgent("sport", "bob");
        assertTrue(retrained.isRetrained());
        assertEquals("Cricket", ((ResultDocument) retrained.getTrainingDocs().get(0)).getTitle());
        // After retraining with c1, a query with MinScore 30 still returns only r1.
        assertEquals(Arrays.asList("r1"), QueryServerTest.references(agents.getAgentResults(retrained, params("MinScore", "30"))));
    }

    @Test
    public void profilesGrowFromDocumentsAndFindOthers() throws Exception
    {
        index("p1", "Pasta", "Food", "fresh pasta with basil");
        index("p2", "Pesto", "Food", "basil pesto sauce");
        index("p3", "Engines", "Motors", "diesel engines");
        User bob = addUser("bob");
        ProfilingFunctionality profiling = idol.useProfilingFunctionality();
        // Adding a document by reference creates a profile for the user; the test reads back the
        // first one.
        profiling.addDocumentToProfile(bob, "p1");
        Profile profile = (Profile) profiling.getProfileList(bob).get(0);
        assertEquals("bob", profiling.getProfile(profile.getProfileID()).getOwnername());
        // Within Food, the profile built from p1 finds p2, which shares "basil", and p1 itself is
        // not returned.
        assertEquals(Arrays.asList("p2"), QueryServerTest.references(profiling.getProfileResults(profile, params("DatabaseMatch", "Food"))));
        // An unknown profile id gives null rather than an exception.
        assertNull(profiling.getProfile("999"));
        try
        {
            // A user that was never added raises UserNotFoundException.
            profiling.addDocumentToProfile(new User("nobody"), "p1");
            fail("a missing user was profiled");
        }
        catch (UserNotFoundException e)
        {
        }
        User ann = addUser("ann");
        profiling.addDocumentToProfile(ann, "p2");
        // Deleting all of one user's profiles leaves the other user's profile in place until
        // deleteProfile removes it.
        profiling.deleteAllUserProfiles(bob);
        assertTrue(profiling.getProfileList(bob).isEmpty());
        Profile annProfile = (Profile) profiling.getProfileList(ann).get(0);
        profiling.deleteProfile(annProfile);
        assertTrue(profiling.getProfileList(ann).isEmpty());
    }

    @Test
    public void collaborationFindsSimilarAgentsProfilesAndExperts() throws Exception
    {
        index("p1", "Pasta", "Food", "fresh pasta with basil");
        addUser("bob");
        User ann = addUser("ann");
        addUser("cy");
        AgentFunctionality agents = idol.useAgentFunctionality();
        // Only cooking and cars are shown in the community. The agent named secret has the same
        // training as food but stays hidden.
        agents.createAgent(agent("food", "bob", "pasta basil"));
        Agent cooking = agent("cooking", "ann", "basil sauce");
        cooking.setShownInCommunity(true);
        agents.createAgent(cooking);
        agents.createAgent(agent("secret", "cy", "pasta basil"));
        Agent visible = agent("cars", "cy", "diesel engines");
        visible.setShownInCommunity(true);
        agents.createAgent(visible);
        idol.useProfilingFunctionality().addDocumentToProfile(ann, "p1");

        CollaborationFunctionality community = idol.useCollaborationFunctionality();
        Agent food = agents.getAgent("food", "bob");
        ArrayList similar = community.getSimilarAgents(food, null);
        // Only agents shown in the community are returned, so secret is left out despite its
        // identical training. cars shares no words with food.
        assertEquals(Arrays.asList("cooking"), names(similar));
        assertEquals("ann", ((Agent) similar.get(0)).getOwnername());
        ArrayList profiles = community.getSimilarProfiles(food, null);
        // The profile built from p1, which shares "pasta" and "basil" with food's training, is
        // found as similar.
        assertEquals("ann", ((Profile) profiles.get(0)).getOwnername());
        ArrayList experts = community.getExpertise("diesel", null, null);
        // Only the visible agent trained on diesel engines is returned as expertise.
        assertEquals(Arrays.asList("cars"), names(experts));
        assertEquals("cy", ((Agent) experts.get(0)).getOwnername());
        // Empty text gives an empty list rather than an exception.
        assertTrue(community.getExpertise("", null, null).isEmpty());
    }
}
