/*
 * Stand-in for the user server, for tests and tries only: it is not the real server. It keeps
 * users, roles, privileges, agents and profiles in memory, and finds agent, profile and community
 * results by simple word matching against the documents indexed in the stand-in.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import standin.SearchServer.Doc;
import standin.StandInServer.Failure;
import standin.StandInServer.Params;
import standin.StandInServer.Part;
import standin.StandInServer.Reply;

/**
 * The user side: UserX, RoleX, AgentX, ProfileX, Community and Security actions.
 */
class UserServer implements Part
{
    static final int MAX_AGENTS = 10;

    static class UserRec
    {
        int uid;
        String name;
        String password = "";
        String email = "";
        long lastLoggedIn;
        final Map<String, String> fields = new LinkedHashMap<String, String>();
        final Map<String, Map<String, String>> security = new LinkedHashMap<String, Map<String, String>>();
        final Set<String> roles = new LinkedHashSet<String>();
    }

    static class AgentRec
    {
        int aid;
        String name;
        UserRec owner;
        String languageType = "";
        String training = "";
        final Map<String, String> fields = new LinkedHashMap<String, String>();
        final List<Doc> docs = new ArrayList<Doc>();
    }

    static class ProfileRec
    {
        int pid;
        UserRec owner;
        final List<String> words = new ArrayList<String>();
        final List<Doc> docs = new ArrayList<Doc>();
    }

    private final StandInServer standIn;
    private final List<String> repositories;
    private final List<UserRec> users = new ArrayList<UserRec>();
    /** Role name to its parent role names. */
    private final Map<String, Set<String>> roles = new LinkedHashMap<String, Set<String>>();
    /** Privilege name to whether it holds a single value. */
    private final Map<String, Boolean> privileges = new LinkedHashMap<String, Boolean>();
    /** "role\nprivilege\npositive" to the values set. */
    private final Map<String, List<String>> privilegeValues = new LinkedHashMap<String, List<String>>();
    private final List<AgentRec> agents = new ArrayList<AgentRec>();
    private final List<ProfileRec> profiles = new ArrayList<ProfileRec>();
    private int nextId = 1;

    UserServer(StandInServer standIn, List<String> repositories)
    {
        this.standIn = standIn;
        this.repositories = repositories;
    }

    public String answer(String action, Params params)
    {
        switch (action)
        {
            case "useradd":
                return userAdd(params);
            case "useredit":
                editUser(user(params), params);
                return "";
            case "usercopy":
                return userCopy(params);
            case "userdelete":
                UserRec gone = user(params);
                users.remove(gone);
                agents.removeIf(a -> a.owner == gone);
                profiles.removeIf(p -> p.owner == gone);
                return "";
            case "userread":
                return userBlock(user(params));
            case "userreaduserlist":
                return userList(users);
            case "userreadagentlist":
                UserRec owner = user(params);
                StringBuilder list = new StringBuilder();
                for (AgentRec agent : agents)
                {
                    list.append((agent.owner == owner) ? agentBlock(agent, false) : "");
                }
                return list.toString();
            case "security":
                return Reply.leaf("autn:authenticate", authenticate(params));
            case "rolegetrolelist":
                StringBuilder names = new StringBuilder();
                for (String role : roles.keySet())
                {
                    names.append(Reply.leaf("autn:role", role));
                }
                return names.toString();
            case "roleadd":
                if (findRole(params.get("RoleName")) != null)
                {
                    throw new Failure("Error: Role Exists");
                }
                roles.put(role(params.get("RoleName"), false), new LinkedHashSet<String>());
                return "";
            case "roleaddroletorole":
                roles.get(role(params.get("RoleName"), true)).add(role(params.get("ParentRoleName"), true));
                return "";
            case "roleremoverolefromrole":
                roles.get(role(params.get("RoleName"), true)).remove(role(params.get("ParentRoleName"), true));
                return "";
            case "roledelete":
                return roleDelete(role(params.get("RoleName"), true));
            case "roleisroleinrole":
                String child = role(params.get("RoleName"), true);
                String parent = role(params.get("ParentRoleName"), true);
                Set<String> parents = params.getBool("Recurse", false) ? ancestors(child) : roles.get(child);
                return Reply.leaf("autn:isroleinrole", parents.contains(parent));
            case "rolegetchildrolelist":
                return roleList(children(role(params.get("RoleName"), true),
                    params.getBool("Recurse", false) ? params.getInt("MaxLevels", Integer.MAX_VALUE) : 1));
            case "rolegetparentrolelist":
                String role = role(params.get("RoleName"), true);
                return roleList(params.getBool("Recurse", false) ? ancestors(role) : roles.get(role));
            case "rolegetuserlist":
                String members = role(params.get("RoleName"), true);
                List<UserRec> inRole = new ArrayList<UserRec>();
                for (UserRec user : users)
                {
                    if (user.roles.contains(members))
                    {
                        inRole.add(user);
                    }
                }
                return userList(inRole);
            case "roleaddusertorole":
                String joined = role(params.get("RoleName"), true);
                user(params).roles.add(joined);
                return "";
            case "roleremoveuserfromrole":
                String left = role(params.get("RoleName"), true);
                user(params).roles.remove(left);
                return "";
            case "roleaddprivilege":
                for (String existing : privileges.keySet())
                {
                    if (existing.equalsIgnoreCase(params.get("Privilege", "")))
                    {
                        throw new Failure("Error: Privilege Exists");
                    }
                }
                privileges.put(params.get("Privilege"), params.getBool("SingleValue", true));
                return "";
            case "roledeleteprivilege":
                privileges.remove(privilege(params));
                return "";
            case "rolegetprivilegelist":
                StringBuilder privilegeList = new StringBuilder();
                for (Map.Entry<String, Boolean> entry : privileges.entrySet())
                {
                    privilegeList.append("<autn:privilege singlevalued=\"").append(entry.getValue()).append("\">")
                        .append(Reply.escape(entry.getKey())).append("</autn:privilege>");
                }
                return privilegeList.toString();
            case "rolesetprivilegeforrole":
                String privilege = privilege(params);
                String target = role(params.get("RoleName"), true);
                List<String> values = new ArrayList<String>();
                for (String value : params.get("Value", "").split(","))
                {
                    if (value.length() > 0)
                    {
                        values.add(value);
                    }
                }
                privilegeValues.put(target + "\n" + privilege + "\n" + params.getBool("Positive", true), values);
                return "";
            case "rolegetroleprivilegevaluelist":
                String wanted = privilege(params);
                String holder = role(params.get("RoleName"), true);
                Set<String> holders = new LinkedHashSet<String>(Collections.singleton(holder));
                holders.addAll(params.getBool("Recurse", false) ? ancestors(holder) : Collections.<String>emptySet());
                StringBuilder valueList = new StringBuilder();
                for (String value : privilegeValues(holders, wanted, !"negative".equalsIgnoreCase(params.get("Mode", ""))))
                {
                    valueList.append(Reply.leaf("autn:value", value));
                }
                return valueList.toString();
            case "agentadd":
                return agentAdd(params);
            case "agentedit":
                return agentEdit(params);
            case "agentdelete":
                agents.remove(agent(params));
                return "";
            case "agentretrain":
                AgentRec retrained = agent(params);
                retrained.docs.addAll(docList(params.get("PositiveDocs"), params.get("Mode")));
                retrained.fields.put(fieldName(retrained, "Retrained"), "true");
                return "";
            case "agentread":
                return agentBlock(agent(params), params.getBool("PositiveDocDetails", false));
            case "agentcopy":
                return agentCopy(params);
            case "agentgetresults":
                AgentRec source = agent(params);
                return results(agentWords(source), source.docs, agentSearchParams(source, params));
            case "profileuser":
                return profileUser(params);
            case "profileread":
                return profileRead(params);
            case "profilegetresults":
                ProfileRec profile = profile(params);
                return results(profile.words, profile.docs, params);
            case "profileclear":
                profiles.remove(profile(params));
                return "";
            case "community":
                return community(params);
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ users

    /** The user named by Username, else by UID. */
    private UserRec user(Params params)
    {
        UserRec user = findUser(params.get("Username"), params.get("UID"));
        if (user == null)
        {
            throw new Failure("Error: User Not Found");
        }
        return user;
    }

    private UserRec findUser(String name, String uid)
    {
        for (UserRec user : users)
        {
            if ((name != null && name.length() > 0) ? user.name.equalsIgnoreCase(name) : String.valueOf(user.uid).equals(uid))
            {
                return user;
            }
        }
        return null;
    }

    private String userAdd(Params params)
    {
        String name = params.get("Username", "");
        if (name.length() == 0)
        {
            throw new Failure("Error: A username is needed");
        }
        if (findUser(name, null) != null)
        {
            throw new Failure("Error: User Exists");
        }
        UserRec user = new UserRec();
        user.uid = nextId++;
        user.name = name;
        user.password = params.get("Password", "");
        editUser(user, params);
        users.add(user);
        return "";
    }

    /** Applies EmailAddress, NewPassword, FIELDx and SECURITY<repository><field>. */
    private void editUser(UserRec user, Params params)
    {
        user.email = params.get("EmailAddress", user.email);
        user.password = params.get("NewPassword", user.password);
        for (String[] pair : params.pairs)
        {
            String name = pair[0].trim();
            if (name.toUpperCase(Locale.ROOT).startsWith("FIELD"))
            {
                user.fields.put(name.substring(5), pair[1]);
            }
            else if (name.toUpperCase(Locale.ROOT).startsWith("SECURITY"))
            {
                String repository = repository(name.substring(8));
                if (repository != null)
                {
                    if (!user.security.containsKey(repository))
                    {
                        user.security.put(repository, new LinkedHashMap<String, String>());
                    }
                    user.security.get(repository).put(name.substring(8 + repository.length()), pair[1]);
                }
            }
        }
    }

    /** The longest configured repository name that starts the text, ignoring case. */
    private String repository(String text)
    {
        String best = null;
        for (String repository : repositories)
        {
            if (text.toUpperCase(Locale.ROOT).startsWith(repository.toUpperCase(Locale.ROOT)) && text.length() > repository.length()
                && (best == null || repository.length() > best.length()))
            {
                best = repository;
            }
        }
        return best;
    }

    private String userCopy(Params params)
    {
        UserRec source = user(params);
        String name = params.get("DestinationUserName", "");
        if (findUser(name, null) != null)
        {
            throw new Failure("Error: User Exists");
        }
        UserRec copy = new UserRec();
        copy.uid = nextId++;
        copy.name = name;
        copy.password = source.password;
        copy.email = source.email;
        copy.fields.putAll(source.fields);
        for (Map.Entry<String, Map<String, String>> entry : source.security.entrySet())
        {
            copy.security.put(entry.getKey(), new LinkedHashMap<String, String>(entry.getValue()));
        }
        copy.roles.addAll(source.roles);
        users.add(copy);
        return "";
    }

    private String userBlock(UserRec user)
    {
        int agentCount = 0;
        for (AgentRec agent : agents)
        {
            agentCount += (agent.owner == user) ? 1 : 0;
        }
        StringBuilder block = new StringBuilder("<autn:user>");
        block.append(Reply.leaf("autn:username", user.name)).append(Reply.leaf("autn:uid", user.uid));
        block.append(Reply.leaf("autn:emailaddress", user.email));
        if (user.lastLoggedIn > 0)
        {
            block.append(Reply.leaf("autn:lastloggedin", user.lastLoggedIn));
        }
        block.append(Reply.leaf("autn:maxagents", MAX_AGENTS)).append(Reply.leaf("autn:numagents", agentCount));
        // The security info here is a fixed text made from the uid, unlike the real user server,
        // which returns an encrypted security string.
        block.append(Reply.leaf("autn:securityinfo", "stand-in-token-" + user.uid)).append("<autn:fields>");
        for (Map.Entry<String, String> field : user.fields.entrySet())
        {
            block.append(Reply.leaf(field.getKey(), field.getValue()));
        }
        block.append("</autn:fields><autn:security>").append(Reply.leaf("autn:numsecuritytypes", user.security.size()));
        for (Map.Entry<String, Map<String, String>> repository : user.security.entrySet())
        {
            block.append('<').append(repository.getKey()).append('>');
            for (Map.Entry<String, String> field : repository.getValue().entrySet())
            {
                block.append(Reply.leaf(field.getKey(), field.getValue()));
            }
            block.append("</").append(repository.getKey()).append('>');
        }
        block.append("</autn:security><autn:roles>");
        for (String role : user.roles)
        {
            block.append(Reply.leaf("autn:role", role));
        }
        block.append("</autn:roles><autn:privileges>");
        Set<String> userRoles = new LinkedHashSet<String>(user.roles);
        for (String role : user.roles)
        {
            userRoles.addAll(ancestors(role));
        }
        for (String privilege : privileges.keySet())
        {
            List<String> values = privilegeValues(userRoles, privilege, true);
            if (!values.isEmpty())
            {
                block.append("<autn:privilege>").append(Reply.leaf("autn:name", privilege));
                for (String value : values)
                {
                    block.append(Reply.leaf("autn:value", value));
                }
                block.append("</autn:privilege>");
            }
        }
        return block.append("</autn:privileges></autn:user>").toString();
    }

    private static String userList(List<UserRec> list)
    {
        StringBuilder names = new StringBuilder();
        for (UserRec user : list)
        {
            names.append(Reply.leaf("autn:user", user.name));
        }
        return names.toString();
    }

    /** True when the user exists, the repository is configured and the password matches. */
    private boolean authenticate(Params params)
    {
        UserRec user = findUser(params.get("Username", ""), null);
        String repository = null;
        for (String configured : repositories)
        {
            repository = configured.equalsIgnoreCase(params.get("Repository", "")) ? configured : repository;
        }
        if (user == null || repository == null)
        {
            return false;
        }
        Map<String, String> fields = user.security.get(repository);
        String password = (fields != null && fields.containsKey("password")) ? fields.get("password") : user.password;
        // The password is only compared with the one stored for that repository, or else on the
        // user, and no repository such as LDAP is ever contacted, unlike the real server, which
        // passes the check to the configured repository.
        boolean authenticated = password.equals(params.get("Password"));
        if (authenticated)
        {
            user.lastLoggedIn = System.currentTimeMillis() / 1000;
        }
        return authenticated;
    }

    // ------------------------------------------------------------------ roles and privileges

    private String findRole(String name)
    {
        for (String role : roles.keySet())
        {
            if (role.equalsIgnoreCase(name))
            {
                return role;
            }
        }
        return null;
    }

    /** The stored spelling of an existing role, or a new name; a missing role fails when bMustExist is set. */
    private String role(String name, boolean bMustExist)
    {
        String role = findRole(name);
        if (role == null && (bMustExist || name == null || name.trim().length() == 0))
        {
            throw new Failure("Error: Role Not Found");
        }
        return (role == null) ? name : role;
    }

    private String roleDelete(String role)
    {
        if (!children(role, 1).isEmpty())
        {
            throw new Failure("Error: This role has children");
        }
        roles.remove(role);
        for (UserRec user : users)
        {
            user.roles.remove(role);
        }
        return "";
    }

    private Set<String> ancestors(String role)
    {
        Set<String> found = new LinkedHashSet<String>();
        List<String> queue = new ArrayList<String>(roles.get(role));
        while (!queue.isEmpty())
        {
            String parent = queue.remove(0);
            if (found.add(parent))
            {
                queue.addAll(roles.get(parent));
            }
        }
        return found;
    }

    /** The roles below the given one, down to nLevels levels. */
    private Set<String> children(String role, int nLevels)
    {
        Set<String> found = new LinkedHashSet<String>();
        Set<String> level = new LinkedHashSet<String>(Collections.singleton(role));
        for (int depth = 0; depth < nLevels && !level.isEmpty(); depth++)
        {
            Set<String> next = new LinkedHashSet<String>();
            for (Map.Entry<String, Set<String>> entry : roles.entrySet())
            {
                if (!Collections.disjoint(entry.getValue(), level) && found.add(entry.getKey()))
                {
                    next.add(entry.getKey());
                }
            }
            level = next;
        }
        return found;
    }

    private static String roleList(Set<String> names)
    {
        StringBuilder list = new StringBuilder();
        for (String name : names)
        {
            list.append(Reply.leaf("autn:role", name));
        }
        return list.toString();
    }

    private String privilege(Params params)
    {
        for (String privilege : privileges.keySet())
        {
            if (privilege.equalsIgnoreCase(params.get("Privilege", "")))
            {
                return privilege;
            }
        }
        throw new Failure("Error: Privilege Not Found");
    }

    /** The positive values the roles hold, less the negative ones; or the negative ones alone. */
    private List<String> privilegeValues(Set<String> holders, String privilege, boolean bPositive)
    {
        Set<String> values = new LinkedHashSet<String>();
        Set<String> negative = new HashSet<String>();
        for (String holder : holders)
        {
            List<String> set = privilegeValues.get(holder + "\n" + privilege + "\n" + bPositive);
            values.addAll((set == null) ? Collections.<String>emptyList() : set);
            List<String> removed = privilegeValues.get(holder + "\n" + privilege + "\nfalse");
            negative.addAll((bPositive && removed != null) ? removed : Collections.<String>emptyList());
        }
        values.removeAll(negative);
        return new ArrayList<String>(values);
    }

    // ------------------------------------------------------------------ agents

    /** The agent named by AgentName and its owner, else by AID. */
    private AgentRec agent(Params params)
    {
        String name = params.get("AgentName", "");
        boolean bOwnerGiven = params.get("Username", "").length() > 0 || params.get("UID", "").length() > 0;
        UserRec owner = bOwnerGiven ? user(params) : null;
        for (AgentRec agent : agents)
        {
            boolean bMatch = (owner != null && name.length() > 0) ? agent.owner == owner && agent.name.equals(name)
                : params.get("AID") != null && String.valueOf(agent.aid).equals(params.get("AID").trim());
            if (bMatch)
            {
                return agent;
            }
        }
        throw new Failure("Error: Agent Not Found");
    }

    private String agentAdd(Params params)
    {
        applyAgentParams(newAgent(user(params), params.get("AgentName", "")), params, true);
        return "";
    }

    private AgentRec newAgent(UserRec owner, String name)
    {
        checkNewAgent(owner, name);
        AgentRec agent = new AgentRec();
        agent.aid = nextId++;
        agent.name = name;
        agent.owner = owner;
        agents.add(agent);
        return agent;
    }

    private void checkNewAgent(UserRec owner, String name)
    {
        int count = 0;
        for (AgentRec agent : agents)
        {
            if (agent.owner == owner && agent.name.equals(name))
            {
                throw new Failure("Error: Agent Exists");
            }
            count += (agent.owner == owner) ? 1 : 0;
        }
        if (count >= MAX_AGENTS)
        {
            throw new Failure("Error: Maximum Agents");
        }
    }

    /** Applies LanguageType, Training, PositiveDocs and FIELDx; bReplace clears the training first. */
    private void applyAgentParams(AgentRec agent, Params params, boolean bReplace)
    {
        agent.languageType = params.get("LanguageType", agent.languageType);
        if (bReplace)
        {
            agent.training = "";
            agent.docs.clear();
        }
        agent.training = (agent.training + " " + params.get("Training", "")).trim();
        agent.docs.addAll(docList(params.get("PositiveDocs"), params.get("Mode")));
        for (String[] pair : params.pairs)
        {
            if (pair[0].trim().toUpperCase(Locale.ROOT).startsWith("FIELD"))
            {
                agent.fields.remove(fieldName(agent, pair[0].trim().substring(5)));
                agent.fields.put(pair[0].trim().substring(5), pair[1]);
            }
        }
    }

    /** The stored spelling of an agent field, or the given one. */
    private static String fieldName(AgentRec agent, String name)
    {
        for (String field : agent.fields.keySet())
        {
            if (field.equalsIgnoreCase(name))
            {
                return field;
            }
        }
        return name;
    }

    private String agentEdit(Params params)
    {
        AgentRec agent = agent(params);
        String newName = params.get("NewAgentName", "");
        if (newName.length() > 0 && !newName.equals(agent.name))
        {
            checkNewAgent(agent.owner, newName);
            agent.name = newName;
        }
        applyAgentParams(agent, params, params.getBool("ClearTraining", false));
        return "";
    }

    private String agentCopy(Params params)
    {
        AgentRec source = agent(params);
        UserRec owner = findUser(params.get("DestinationUserName", ""), null);
        if (owner == null)
        {
            throw new Failure("Error: User Not Found");
        }
        AgentRec copy = newAgent(owner, params.get("DestinationAgentName", ""));
        copy.languageType = source.languageType;
        copy.training = source.training;
        copy.fields.putAll(source.fields);
        copy.docs.addAll(source.docs);
        return agentBlock(copy, false);
    }

    private String agentBlock(AgentRec agent, boolean bDocDetails)
    {
        StringBuilder block = new StringBuilder("<autn:agent>");
        block.append(Reply.leaf("autn:aid", agent.aid)).append(Reply.leaf("autn:agentname", agent.name));
        block.append(Reply.leaf("autn:parent", agent.owner.uid)).append(Reply.leaf("autn:parentname", agent.owner.name));
        block.append(Reply.leaf("autn:languagetype", agent.languageType)).append(Reply.leaf("autn:training", agent.training));
        block.append("<autn:fields>");
        for (Map.Entry<String, String> field : agent.fields.entrySet())
        {
            block.append(Reply.leaf(field.getKey(), field.getValue()));
        }
        block.append("</autn:fields><autn:positivedocs>");
        for (Doc doc : agent.docs)
        {
            block.append(bDocDetails ? "<autn:documentdetails>" + SearchServer.hit(doc, new Params()) + "</autn:documentdetails>"
                                     : Reply.leaf("autn:reference", doc.reference));
        }
        return block.append("</autn:positivedocs></autn:agent>").toString();
    }

    /** The indexed documents named by a '+'-joined list of references or, with Mode=ID, ids. */
    private List<Doc> docList(String list, String mode)
    {
        List<Doc> found = new ArrayList<Doc>();
        for (String entry : (list == null) ? new String[0] : list.split("\\+"))
        {
            String key = StandInServer.decode(entry.replaceAll("\\$\\d+$", ""), false);
            for (Doc doc : standIn.search.docs)
            {
                if ("ID".equalsIgnoreCase(mode) ? String.valueOf(doc.id).equals(key) : doc.reference.equals(key))
                {
                    found.add(doc);
                    break;
                }
            }
        }
        return found;
    }

    private static List<String> agentWords(AgentRec agent)
    {
        StringBuilder text = new StringBuilder(agent.training);
        for (Doc doc : agent.docs)
        {
            text.append(' ').append(doc.title).append(' ').append(doc.content);
        }
        return SearchServer.words(text.toString());
    }

    /** The agent's own database, score and result settings, then the caller's parameters. */
    private static Params agentSearchParams(AgentRec agent, Params params)
    {
        Params search = new Params();
        String databases = "";
        for (String database : agent.fields.getOrDefault(fieldName(agent, "DREDatabaseMatch"), "").split("\\+"))
        {
            databases += (databases.length() > 0 ? "+" : "") + StandInServer.decode(database, false);
        }
        search.pairs.add(new String[] {"DatabaseMatch", databases});
        search.pairs.add(new String[] {"MinScore", agent.fields.getOrDefault(fieldName(agent, "DREMinScore"), "0")});
        search.pairs.add(new String[] {"MaxResults", agent.fields.getOrDefault(fieldName(agent, "DREMaxResults"), "6")});
        search.pairs.addAll(params.pairs);
        return search;
    }

    /** A result list of the indexed documents that share words with the given ones. */
    private String results(List<String> words, List<Doc> exclude, Params params)
    {
        StringBuilder data = new StringBuilder();
        List<Doc> hits = words.isEmpty() ? new ArrayList<Doc>() : standIn.search.query(String.join(" ", words), params, exclude);
        data.append(Reply.leaf("autn:numhits", hits.size())).append(Reply.leaf("autn:totalhits", hits.size()));
        for (Doc doc : hits)
        {
            data.append(SearchServer.hit(doc, params));
        }
        return data.toString();
    }

    // ------------------------------------------------------------------ profiles

    private String profileUser(Params params)
    {
        UserRec user = user(params);
        ProfileRec profile = null;
        for (ProfileRec candidate : profiles)
        {
            profile = (candidate.owner == user) ? candidate : profile;
        }
        if (profile == null)
        {
            profile = new ProfileRec();
            profile.pid = nextId++;
            profile.owner = user;
            profiles.add(profile);
        }
        for (Doc doc : docList(params.get("Document"), params.get("Mode")))
        {
            profile.docs.add(doc);
            profile.words.addAll(SearchServer.words(doc.title + " " + doc.content));
        }
        return "";
    }

    private ProfileRec profile(Params params)
    {
        for (ProfileRec profile : profiles)
        {
            if (String.valueOf(profile.pid).equals(params.get("PID", "").trim()))
            {
                return profile;
            }
        }
        throw new Failure("Error: Profile Not Found");
    }

    private String profileRead(Params params)
    {
        if (params.get("PID") != null)
        {
            try
            {
                return profileBlock(profile(params));
            }
            catch (Failure f)
            {
                return "";
            }
        }
        UserRec user = user(params);
        StringBuilder list = new StringBuilder();
        for (ProfileRec profile : profiles)
        {
            list.append((profile.owner == user) ? profileBlock(profile) : "");
        }
        return list.toString();
    }

    private static String profileBlock(ProfileRec profile)
    {
        return "<autn:profile>" + Reply.leaf("autn:pid", profile.pid) + Reply.leaf("autn:division", 1) + "<autn:namedarea></autn:namedarea>"
            + Reply.leaf("autn:parent", profile.owner.uid) + Reply.leaf("autn:parentusername", profile.owner.name) + "</autn:profile>";
    }

    // ------------------------------------------------------------------ community

    /**
     * With Text, the agents and profiles whose words match it; otherwise the agents and profiles
     * like the agent (AgentName or AID) or the profile (PID) named, as the Find flags ask.
     */
    private String community(Params params)
    {
        if (params.get("Text") != null)
        {
            if (params.get("Username") != null || params.get("UID") != null)
            {
                user(params);
            }
            return community(SearchServer.words(params.get("Text")), null, null, true, true);
        }
        if (params.get("PID") != null)
        {
            ProfileRec profile = profile(params);
            return community(profile.words, null, profile, params.getBool("ProfilesFindAgents", false),
                params.getBool("ProfilesFindProfiles", false));
        }
        AgentRec agent = agent(params);
        return "<autn:agent>" + Reply.leaf("autn:aid", agent.aid) + Reply.leaf("autn:agentname", agent.name)
            + Reply.leaf("autn:parentname", agent.owner.name)
            + community(agentWords(agent), agent, null, params.getBool("AgentsFindAgents", false),
                        params.getBool("AgentsFindProfiles", false)) + "</autn:agent>";
    }

    /** Hits for the agents (not private) and profiles sharing words with the source, best first. */
    private String community(List<String> words, AgentRec sourceAgent, ProfileRec sourceProfile, boolean bAgents,
                             boolean bProfiles)
    {
        List<Object[]> hits = new ArrayList<Object[]>();
        Set<String> wanted = new HashSet<String>(words);
        for (AgentRec agent : bAgents ? agents : Collections.<AgentRec>emptyList())
        {
            if (agent != sourceAgent && !"true".equalsIgnoreCase(agent.fields.get(fieldName(agent, "Private"))))
            {
                hits.add(new Object[] {score(wanted, agentWords(agent)), "agent", agent.aid, agent.name, agent.owner});
            }
        }
        for (ProfileRec profile : bProfiles ? profiles : Collections.<ProfileRec>emptyList())
        {
            if (profile != sourceProfile)
            {
                hits.add(new Object[] {score(wanted, profile.words), "profile", profile.pid, "", profile.owner});
            }
        }
        hits.removeIf(hit -> (Integer) hit[0] == 0);
        Collections.sort(hits, (a, b) -> (Integer) b[0] - (Integer) a[0]);
        StringBuilder data = new StringBuilder();
        for (Object[] hit : hits)
        {
            UserRec owner = (UserRec) hit[4];
            data.append("<autn:hit>").append(Reply.leaf("autn:reference", hit[2])).append(Reply.leaf("autn:database", hit[1]));
            data.append(Reply.leaf("autn:weight", hit[0])).append("<autn:content><DOCUMENT>").append(Reply.leaf("NAME", hit[3]));
            data.append(Reply.leaf("USERNAME", owner.name)).append(Reply.leaf("PARENT", owner.uid)).append("</DOCUMENT></autn:content></autn:hit>");
        }
        return data.toString();
    }

    /** The share, 0 to 100, of the wanted words found among the words given. */
    private static int score(Set<String> wanted, List<String> words)
    {
        Set<String> found = new HashSet<String>(words);
        found.retainAll(wanted);
        return wanted.isEmpty() ? 0 : 100 * found.size() / wanted.size();
    }
}
