/*
 * Stand-in for the distribution server, for tests and tries only: it is not the real server. It
 * keeps children, interfaces and usage statistics in memory. It holds no licence, so LicenseInfo
 * always answers the licence error.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import standin.StandInServer.Failure;
import standin.StandInServer.Params;
import standin.StandInServer.Part;
import standin.StandInServer.Reply;

/**
 * The distribution side: version, licence, children, interfaces and usage statistics.
 */
class DishServer implements Part
{
    /** The child tags of ChildList and InterfaceList, in the order they are written. */
    private static final String[] CHILD_TAGS = {"NAME", "ServiceName", "Host", "ActualHost", "ACIPort", "ServicePort", "SCM",
        "Path", "AuditEnabled", "AuditInterval", "Timeout"};

    /**
     * Each statistic: its section, its row tag, the StoreCategory it counts, the stored
     * parameters that make up a row and the row's cell tags (the count follows them).
     */
    private static final String[][] STATISTICS = {
        {"TopQueries", "StatisticsTopQueries", "TopQuery", "QUERY", "QueryText", "QueryText"},
        {"TopQueriesWithNoHits", "StatisticsTopQueriesWithNoHits", "TopQuery", "QUERY", "QueryText", "QueryText"},
        {"TopSuggestions", "StatisticsTopSuggestions", "TopSuggestion", "SUGGEST", "SuggestReference", "SuggestReference"},
        {"TopDatabaseSuggestions", "StatisticsTopDatabaseSuggestions", "TopDatabaseSuggestion", "DATABASESUGGEST", "DatabaseName",
            "Suggestion"},
        {"TopRules", "StatisticsTopRules", "TopRule", "IQL", "RuleName", "Rule"},
        {"TopCorrections", "StatisticsTopCorrections", "TopCorrection", "SPELLINGCORRECTION", "QueryText,CorrectedText",
            "QueryText,Correction"},
        {"TopProfileSuggestions", "StatisticsTopProfileSuggestions", "TopProfileSuggestion", "SUGGEST",
            "SuggestTitle,SuggestReference,SuggestLinks", "SuggestTitle,SuggestReference,SuggestLinks"},
        {"TopProfileQueries", "StatisticsTopProfileQueries", "TopProfileQuery", "QUERY", "QueryText", "QueryText"},
        {"WebRegistrations", "StatisticsWebRegistrations", "WebRegistration", "WEBSITEREGISTRATION",
            "SiteName,SiteContact,SiteUrl,SiteNature,SiteRestrictions,SiteAdditional",
            "SiteName,SiteContact,SiteURL,SiteNature,SiteRestrictions,SiteAdditional"},
    };

    private final StandInServer standIn;
    private final Map<String, Map<String, String>> children = new LinkedHashMap<String, Map<String, String>>();
    /** Interface name to child name. */
    private final Map<String, String> interfaces = new LinkedHashMap<String, String>();
    private final List<Params> events = new ArrayList<Params>();

    DishServer(StandInServer standIn)
    {
        this.standIn = standIn;
    }

    public String answer(String action, Params params)
    {
        switch (action)
        {
            case "getversion":
                // The version is a fixed string here, whereas the real server reports its own
                // version.
                return Reply.leaf("autn:version", "stand-in 1.0");
            case "licenseinfo":
                throw new Failure("Your server license file is invalid or missing");
            case "childlist":
                return childList("Child", params, "Specified child does not exist", children.keySet());
            case "childadd":
                Map<String, String> child = new LinkedHashMap<String, String>();
                for (String tag : CHILD_TAGS)
                {
                    child.put(tag, params.get(tag, ""));
                }
                child.put("ActualHost", params.get("Host", ""));
                // Any ACIPort passed to ChildAdd is ignored and replaced by this server's own
                // port, so every child points back here, and ActualHost is only a copy of Host;
                // the real server records the port it is given.
                child.put("ACIPort", String.valueOf(standIn.getPort()));
                children.put(params.get("Name", ""), child);
                return "";
            case "childremove":
                if (children.remove(params.get("Child", "")) == null)
                {
                    throw new Failure("Specified child does not exist");
                }
                interfaces.values().removeAll(Collections.singleton(params.get("Child", "")));
                return "";
            case "interfacelist":
                return childList("Interface", params, "No matches", interfaces.keySet());
            case "interfaceadd":
                if (!children.containsKey(params.get("Child", "")))
                {
                    throw new Failure("Specified child does not exist");
                }
                interfaces.put(params.get("Interface", ""), params.get("Child"));
                return "";
            case "interfaceremove":
                if (interfaces.remove(params.get("Interface", "")) == null)
                {
                    throw new Failure("No matches");
                }
                return "";
            case "storeusagestatistics":
                if (params.get("StoreCategory") != null)
                {
                    if (params.get("Time") == null)
                    {
                        params.pairs.add(new String[] {"Time", String.valueOf(System.currentTimeMillis() / 1000)});
                    }
                    events.add(params);
                }
                return "";
            case "deleteusagestatistics":
                events.removeAll(matching(params, params.get("StoreCategory")));
                return "";
            case "clearusagestatistics":
                events.clear();
                return "";
            case "getusagestatistics":
                StringBuilder sections = new StringBuilder();
                for (String statistic : params.all("Statistic"))
                {
                    sections.append(statistic(statistic, params));
                }
                return sections.toString();
            default:
                return null;
        }
    }

    /** The children, or the interfaces with their children's details, that TargetCSVs names (all when absent). */
    private String childList(String tag, Params params, String notFound, Set<String> names)
    {
        List<String> wanted = new ArrayList<String>(names);
        if (params.get("TargetCSVs") != null)
        {
            wanted.clear();
            for (String name : params.get("TargetCSVs").split(","))
            {
                if (!names.contains(name.trim()))
                {
                    throw new Failure(notFound);
                }
                wanted.add(name.trim());
            }
        }
        StringBuilder list = new StringBuilder();
        for (String name : wanted)
        {
            Map<String, String> child = children.get(tag.equals("Child") ? name : interfaces.get(name));
            list.append("<autn:").append(tag).append('>');
            for (Map.Entry<String, String> entry : child.entrySet())
            {
                list.append(Reply.leaf("autn:" + entry.getKey(), entry.getValue()));
            }
            list.append("</autn:").append(tag).append('>');
        }
        return list.toString();
    }

    /** The stored events of the category (any when null) whose Time lies within FromTime and ToTime. */
    private List<Params> matching(Params params, String category)
    {
        List<Params> found = new ArrayList<Params>();
        for (Params event : events)
        {
            long time = event.getInt("Time", 0);
            if ((category == null || category.equalsIgnoreCase(event.get("StoreCategory", "")))
                && time >= params.getInt("FromTime", 0) && time <= params.getInt("ToTime", Integer.MAX_VALUE))
            {
                found.add(event);
            }
        }
        return found;
    }

    private String statistic(String statistic, Params params)
    {
        if (statistic.equalsIgnoreCase("Summary"))
        {
            return summary(params);
        }
        for (String[] row : STATISTICS)
        {
            if (row[0].equalsIgnoreCase(statistic))
            {
                return table(row, params);
            }
        }
        throw new Failure("Unknown statistic " + statistic);
    }

    /** Counts the events by the row's parameters, highest count first, up to MaxResults rows. */
    private String table(String[] statistic, Params params)
    {
        String[] keys = statistic[4].split(",");
        String[] cells = statistic[5].split(",");
        Map<List<String>, Integer> counts = new LinkedHashMap<List<String>, Integer>();
        for (Params event : matching(params, statistic[3]))
        {
            boolean bCounted = (!statistic[0].equals("TopQueriesWithNoHits") || event.getInt("QueryHits", -1) == 0)
                && (!statistic[0].equals("TopProfileSuggestions") || event.get("SuggestLinks") != null)
                && (!statistic[0].equals("TopProfileQueries") || event.get("UserName") != null);
            List<String> key = new ArrayList<String>();
            for (String name : keys)
            {
                key.add(event.get(name, ""));
            }
            if (bCounted)
            {
                counts.put(key, counts.getOrDefault(key, 0) + 1);
            }
        }
        List<Map.Entry<List<String>, Integer>> rows = new ArrayList<Map.Entry<List<String>, Integer>>(counts.entrySet());
        Collections.sort(rows, (a, b) -> b.getValue() - a.getValue());
        boolean bRegistrations = statistic[0].equals("WebRegistrations");
        StringBuilder section = new StringBuilder("<autn:" + statistic[1] + ">");
        for (Map.Entry<List<String>, Integer> row : rows.subList(0, Math.min(params.getInt("MaxResults", rows.size()), rows.size())))
        {
            section.append("<autn:").append(statistic[2]).append('>');
            for (int i = 0; i < cells.length; i++)
            {
                section.append(Reply.leaf("autn:" + cells[i], row.getKey().get(i)));
            }
            section.append(bRegistrations ? "" : Reply.leaf("autn:Count", row.getValue())).append("</autn:").append(statistic[2]).append('>');
        }
        return section.append("</autn:").append(statistic[1]).append('>').toString();
    }

    private String summary(Params params)
    {
        Set<String> users = new HashSet<String>();
        Set<String> sessions = new HashSet<String>();
        List<Params> queries = matching(params, "QUERY");
        long totalTime = 0;
        int[] hits = new int[4];
        for (Params event : matching(params, null))
        {
            users.add(event.get("UserName", ""));
            sessions.add(event.get("SessionId", ""));
        }
        for (Params query : queries)
        {
            totalTime += query.getInt("QueryTimeTaken", 0);
            int count = query.getInt("QueryHits", 0);
            hits[(count >= 100) ? 0 : (count >= 20) ? 1 : (count > 0) ? 2 : 3]++;
        }
        users.remove("");
        sessions.remove("");
        return "<autn:StatisticsSummary>" + Reply.leaf("autn:TotalUsers", users.size()) + Reply.leaf("autn:TotalQueries", queries.size())
            + Reply.leaf("autn:TotalSessions", sessions.size())
            + Reply.leaf("autn:AverageQueryTime", queries.isEmpty() ? 0 : totalTime / queries.size())
            + Reply.leaf("autn:OneHundredPlusHits", hits[0]) + Reply.leaf("autn:UpToNinetyNineHits", hits[1])
            + Reply.leaf("autn:UptoNineteenHits", hits[2]) + Reply.leaf("autn:ZeroHits", hits[3]) + "</autn:StatisticsSummary>";
    }
}
