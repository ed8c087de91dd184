/*
 * Stand-in for the search and retrieval server, for tests and tries only: it is not the real
 * server. It keeps the indexed documents in memory and answers queries by simple word matching.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer.Params;
import standin.StandInServer.Reply;

/**
 * The query side: index commands fill named databases of documents, and the query, content,
 * listing, field-value and status actions read them.
 */
class SearchServer
{
    /** One indexed document. */
    static class Doc
    {
        int id;
        String reference = "";
        String title = "";
        String database;
        String languageType;
        String content = "";
        final List<String[]> fields = new ArrayList<String[]>();
        double weight;

        String field(String name)
        {
            for (String[] field : fields)
            {
                if (field[0].equalsIgnoreCase(name))
                {
                    return field[1];
                }
            }
            return null;
        }

        void setField(String name, String value)
        {
            for (String[] field : fields)
            {
                if (field[0].equalsIgnoreCase(name))
                {
                    field[1] = value;
                    return;
                }
            }
            fields.add(new String[] {name, value});
        }

        /** The words of the title, the content and every field value. */
        Set<String> words()
        {
            StringBuilder text = new StringBuilder(title).append(' ').append(content);
            for (String[] field : fields)
            {
                text.append(' ').append(field[1]);
            }
            return new HashSet<String>(SearchServer.words(text.toString()));
        }
    }

    private static final Pattern FIELD_TEXT = Pattern.compile("(TERMALL|TERM|MATCH)\\{(.*?)\\}:(.+)", Pattern.CASE_INSENSITIVE);

    private final StandInServer standIn;
    final List<Doc> docs = new ArrayList<Doc>();
    private final List<Doc> deleted = new ArrayList<Doc>();
    private final Set<String> databases = new LinkedHashSet<String>();
    private final Set<String> languageTypes = new LinkedHashSet<String>();
    private int nextDocId = 1;
    private int nextIndexId = 1;

    SearchServer(StandInServer standIn)
    {
        this.standIn = standIn;
    }

    static List<String> words(String text)
    {
        List<String> words = new ArrayList<String>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"))
        {
            if (word.length() > 0)
            {
                words.add(word);
            }
        }
        return words;
    }

    // ------------------------------------------------------------------ index commands

    String indexCommand(String command, Params params, String body)
    {
        String database = decodeRaw(params.get("DREdbname"));
        int indexId = nextIndexId++;
        switch (command)
        {
            case "DREADDDATA":
            case "DREREPLACE":
                String languageType = decodeRaw(params.get("LanguageType"));
                if (languageType != null && languageType.length() > 0)
                {
                    languageTypes.add(languageType);
                }
                if (addIdx(body, (database == null) ? "Default" : database, languageType) == 0)
                {
                    return "ERROR: no document with a #DREREFERENCE in the index data\n";
                }
                break;
            case "DREDELETEREF":
                for (String reference : rawList(params.get("docs")))
                {
                    for (Doc doc : byReference(reference, database))
                    {
                        remove(doc);
                    }
                }
                break;
            case "DREDELETEDOC":
                for (String id : rawList(params.get("docs")))
                {
                    Doc doc = byId(id, docs);
                    if (doc != null)
                    {
                        remove(doc);
                    }
                }
                break;
            case "DREUNDELETEDOC":
                for (String id : rawList(params.get("docs")))
                {
                    Doc doc = byId(id, deleted);
                    if (doc != null)
                    {
                        deleted.remove(doc);
                        docs.add(doc);
                    }
                }
                break;
            case "DRECHANGEMETA":
                String field = decodeRaw(params.get("field"));
                String newDatabase = decodeRaw(params.get("newdb"));
                for (String reference : rawList(params.get("docs")))
                {
                    for (Doc doc : byReference(reference, database))
                    {
                        if (field != null)
                        {
                            doc.setField(field, decodeRaw(params.get("value", "")));
                        }
                        if (newDatabase != null)
                        {
                            doc.database = newDatabase;
                            databases.add(newDatabase);
                        }
                    }
                }
                break;
            case "DRECREATEDBASE":
                if (database == null)
                {
                    return "ERROR: DREdbname is missing\n";
                }
                databases.add(database);
                break;
            case "DREDELDBASE":
            case "DREREMOVEDBASE":
                if (database == null || database(database) == null)
                {
                    return "ERROR: no database named " + database + "\n";
                }
                databases.remove(database(database));
                for (Doc doc : new ArrayList<Doc>(docs))
                {
                    if (doc.database.equalsIgnoreCase(database))
                    {
                        docs.remove(doc);
                    }
                }
                break;
            // These four commands do nothing here beyond using up an index ID, whereas the real
            // server expires, exports or synchronises data for them.
            case "DREEXPIRE":
            case "DREEXPORTIDX":
            case "DREEXPORTXML":
            case "DRESYNC":
                break;
            default:
                return "ERROR: unknown index command " + command + "\n";
        }
        return "INDEXID=" + indexId + "\n";
    }

    private static String decodeRaw(String value)
    {
        return (value == null) ? null : StandInServer.decode(value, false);
    }

    /** Splits a raw list on '+' and decodes each entry once. */
    private static List<String> rawList(String value)
    {
        List<String> entries = new ArrayList<String>();
        if (value != null)
        {
            for (String entry : value.split("\\+"))
            {
                if (entry.length() > 0)
                {
                    entries.add(StandInServer.decode(entry, false));
                }
            }
        }
        return entries;
    }

    /** The documents with the reference, in the database when one is given. */
    private List<Doc> byReference(String reference, String database)
    {
        List<Doc> found = new ArrayList<Doc>();
        for (Doc doc : docs)
        {
            if (doc.reference.equals(reference) && (database == null || doc.database.equalsIgnoreCase(database)))
            {
                found.add(doc);
            }
        }
        return found;
    }

    private void remove(Doc doc)
    {
        docs.remove(doc);
        deleted.add(doc);
    }

    private static Doc byId(String id, List<Doc> list)
    {
        for (Doc doc : list)
        {
            if (String.valueOf(doc.id).equals(id.trim()))
            {
                return doc;
            }
        }
        return null;
    }

    private String database(String name)
    {
        for (String database : databases)
        {
            if (database.equalsIgnoreCase(name))
            {
                return database;
            }
        }
        return null;
    }

    /** Reads IDX text; a document added again under its reference and database replaces the old one. */
    private int addIdx(String idx, String defaultDatabase, String languageType)
    {
        int added = 0;
        Doc doc = null;
        StringBuilder content = null;
        for (String line : idx.split("\r?\n"))
        {
            if (content != null && !line.startsWith("#DREENDDOC"))
            {
                content.append(line).append('\n');
            }
            else if (line.startsWith("#DREREFERENCE"))
            {
                doc = new Doc();
                doc.reference = line.substring("#DREREFERENCE".length()).trim();
                doc.database = defaultDatabase;
                doc.languageType = languageType;
            }
            else if (doc == null)
            {
                continue;
            }
            else if (line.startsWith("#DRETITLE"))
            {
                doc.title = line.substring("#DRETITLE".length()).trim();
            }
            else if (line.startsWith("#DREDBNAME"))
            {
                doc.database = line.substring("#DREDBNAME".length()).trim();
            }
            else if (line.startsWith("#DREFIELD") && line.indexOf("=\"") > 0)
            {
                int start = line.indexOf("=\"");
                doc.fields.add(new String[] {line.substring("#DREFIELD".length(), start).trim(),
                                             line.substring(start + 2, Math.max(start + 2, line.lastIndexOf('"')))});
            }
            else if (line.startsWith("#DRECONTENT"))
            {
                content = new StringBuilder();
            }
            else if (line.startsWith("#DREENDDOC"))
            {
                doc.content = (content == null) ? "" : content.toString().trim();
                docs.removeAll(byReference(doc.reference, doc.database));
                doc.id = nextDocId++;
                docs.add(doc);
                if (database(doc.database) == null)
                {
                    databases.add(doc.database);
                }
                added++;
                doc = null;
                content = null;
            }
        }
        return added;
    }

    // ------------------------------------------------------------------ ACI actions

    /** Answers a query-side action, or returns null for an action it does not know. */
    Reply action(String action, Params params)
    {
        switch (action.toLowerCase(Locale.ROOT))
        {
            case "query":
            case "suggestontext":
                if (params.get("Text") == null)
                {
                    return Reply.xml(Reply.error(action, "The Text parameter is missing"));
                }
                String text = params.get("Text");
                List<Doc> matches = matches(text.trim().length() == 0 ? "*" : text, params, null);
                return hits(action, matches, limit(matches, params), params);
            case "suggest":
                List<Doc> sources = documents(params, docs);
                StringBuilder sourceText = new StringBuilder();
                for (Doc source : sources)
                {
                    sourceText.append(' ').append(source.title).append(' ').append(source.content);
                }
                List<Doc> similar = matches(sourceText.toString(), params, sources);
                return hits(action, similar, limit(similar, params), params);
            case "getcontent":
                List<Doc> found = documents(params, filter(docs, params));
                for (Doc doc : found)
                {
                    doc.weight = 100;
                }
                return hits(action, found, found, params);
            case "list":
                List<Doc> listed = filter(docs, params);
                return hits(action, listed, limit(listed, params), params);
            case "gettagnames":
                return tagNames(action);
            case "gettagvalues":
                return tagValues(action, params);
            case "getquerytagvalues":
                return queryTagValues(action, params);
            case "getstatus":
                return status(action);
            default:
                return null;
        }
    }

    /** The best matches of the query, up to MaxResults. */
    List<Doc> query(String text, Params params, List<Doc> exclude)
    {
        return limit(matches(text, params, exclude), params);
    }

    /**
     * Scores every document by the share of the query words it holds, 0 to 100. "*" matches all.
     * Every match is returned, best first.
     */
    private List<Doc> matches(String text, Params params, List<Doc> exclude)
    {
        List<String> queryWords = text.trim().equals("*") ? null : new ArrayList<String>(new LinkedHashSet<String>(words(text)));
        int minScore = params.getInt("MinScore", 0);
        List<Doc> matches = new ArrayList<Doc>();
        for (Doc doc : filter(docs, params))
        {
            if (exclude != null && exclude.contains(doc))
            {
                continue;
            }
            doc.weight = 100;
            if (queryWords != null)
            {
                Set<String> docWords = doc.words();
                int found = 0;
                for (String word : queryWords)
                {
                    found += docWords.contains(word) ? 1 : 0;
                }
                doc.weight = queryWords.isEmpty() ? 0 : Math.round(1000.0 * found / queryWords.size()) / 10.0;
            }
            if (doc.weight > 0 && doc.weight >= minScore)
            {
                matches.add(doc);
            }
        }
        Collections.sort(matches, (a, b) -> Double.compare(b.weight, a.weight));
        return matches;
    }

    private static List<Doc> limit(List<Doc> list, Params params)
    {
        int max = params.getInt("MaxResults", 6);
        return (list.size() > max) ? list.subList(0, max) : list;
    }

    /** Keeps the documents in the databases named by DatabaseMatch that pass FieldText. */
    private List<Doc> filter(List<Doc> candidates, Params params)
    {
        List<String> databaseMatch = new ArrayList<String>();
        for (String name : params.get("DatabaseMatch", "").split("[+,]"))
        {
            if (name.trim().length() > 0)
            {
                databaseMatch.add(name.trim().toLowerCase(Locale.ROOT));
            }
        }
        List<Doc> kept = new ArrayList<Doc>();
        for (Doc doc : candidates)
        {
            if ((databaseMatch.isEmpty() || databaseMatch.contains(doc.database.toLowerCase(Locale.ROOT)))
                && fieldTextMatches(doc, params.get("FieldText")))
            {
                kept.add(doc);
            }
        }
        return kept;
    }

    /**
     * MATCH{v1,v2}:F needs a value of field F equal to one of the values; TERM{w1,w2}:F needs
     * one of the words in F, TERMALL all of them. "* /F" names field F; clauses are joined by AND.
     */
    static boolean fieldTextMatches(Doc doc, String fieldText)
    {
        if (fieldText == null || fieldText.trim().length() == 0)
        {
            return true;
        }
        for (String clause : fieldText.split("(?i)\\+AND\\+| AND "))
        {
            clause = clause.trim().replaceAll("\\+$", "");
            Matcher m = FIELD_TEXT.matcher(clause);
            if (!m.matches())
            {
                return false;
            }
            List<String> values = new ArrayList<String>();
            for (String value : m.group(2).split(","))
            {
                if (value.trim().length() > 0)
                {
                    values.add(value.trim());
                }
            }
            boolean clauseMatches = false;
            for (String fieldName : m.group(3).split(":"))
            {
                String value = doc.field(fieldName.substring(fieldName.lastIndexOf('/') + 1));
                if (value == null)
                {
                    continue;
                }
                String operator = m.group(1).toUpperCase(Locale.ROOT);
                if (operator.equals("MATCH"))
                {
                    for (String wanted : values)
                    {
                        clauseMatches |= value.equalsIgnoreCase(wanted);
                    }
                }
                else
                {
                    List<String> fieldWords = words(value);
                    int found = 0;
                    for (String wanted : values)
                    {
                        found += fieldWords.containsAll(words(wanted)) ? 1 : 0;
                    }
                    clauseMatches |= operator.equals("TERM") ? found > 0 : found == values.size();
                }
            }
            if (!clauseMatches)
            {
                return false;
            }
        }
        return true;
    }

    /** The candidates named by Reference (entries joined by '+', with an optional $section) or ID. */
    private static List<Doc> documents(Params params, List<Doc> candidates)
    {
        List<Doc> found = new ArrayList<Doc>();
        for (String entry : params.get("Reference", "").split("\\+"))
        {
            String reference = StandInServer.decode(entry.replaceAll("\\$\\d+$", ""), false);
            for (Doc doc : candidates)
            {
                if (entry.length() > 0 && doc.reference.equals(reference) && !found.contains(doc))
                {
                    found.add(doc);
                }
            }
        }
        for (String id : params.get("ID", "").split("\\+"))
        {
            Doc doc = (id.trim().length() > 0) ? byId(id, candidates) : null;
            if (doc != null && !found.contains(doc))
            {
                found.add(doc);
            }
        }
        return found;
    }

    /** Answers the hits returned, counting every document that matched as the total. */
    private Reply hits(String action, List<Doc> matched, List<Doc> hits, Params params)
    {
        StringBuilder data = new StringBuilder();
        data.append(Reply.leaf("autn:numhits", hits.size())).append(Reply.leaf("autn:totalhits", matched.size()));
        for (Doc doc : hits)
        {
            data.append(hit(doc, params));
        }
        return Reply.xml(Reply.success(action, data.toString()));
    }

    /** One autn:hit with the fields that Print and PrintFields ask for. */
    static String hit(Doc doc, Params params)
    {
        String print = params.get("Print", "all");
        List<String> printFields = new ArrayList<String>();
        for (String name : params.get("PrintFields", "").split("[,+]"))
        {
            if (name.trim().length() > 0)
            {
                printFields.add(name.trim().toUpperCase(Locale.ROOT));
            }
        }
        List<String> summary = words(doc.content);
        StringBuilder hit = new StringBuilder("<autn:hit>");
        hit.append(Reply.leaf("autn:reference", doc.reference)).append(Reply.leaf("autn:id", doc.id));
        // Every hit reports section 0 because documents are never split into sections here, unlike
        // the real server, which can return several sections of one document.
        hit.append(Reply.leaf("autn:section", 0)).append(Reply.leaf("autn:weight", doc.weight));
        hit.append(Reply.leaf("autn:database", doc.database)).append(Reply.leaf("autn:title", doc.title));
        hit.append(Reply.leaf("autn:summary", String.join(" ", summary.subList(0, Math.min(20, summary.size())))));
        hit.append("<autn:content><DOCUMENT>");
        hit.append(Reply.leaf("DREREFERENCE", doc.reference)).append(Reply.leaf("DRETITLE", doc.title));
        if (!print.equalsIgnoreCase("none"))
        {
            for (String[] field : doc.fields)
            {
                if (printFields.isEmpty() || printFields.contains(field[0].toUpperCase(Locale.ROOT)))
                {
                    hit.append(Reply.leaf(field[0], field[1]));
                }
            }
            if (printFields.isEmpty() || printFields.contains("DRECONTENT"))
            {
                hit.append(Reply.leaf("DRECONTENT", doc.content));
            }
        }
        return hit.append("</DOCUMENT></autn:content></autn:hit>").toString();
    }

    private Reply tagNames(String action)
    {
        StringBuilder data = new StringBuilder();
        for (String name : fieldNames(docs))
        {
            data.append(Reply.leaf("autn:name", name));
        }
        return Reply.xml(Reply.success(action, data.toString()));
    }

    private static Set<String> fieldNames(List<Doc> list)
    {
        Set<String> names = new LinkedHashSet<String>();
        for (Doc doc : list)
        {
            for (String[] field : doc.fields)
            {
                names.add(field[0]);
            }
        }
        return names;
    }

    /** Counts the documents holding each value of each field asked for, highest count first. */
    private static Map<String, Map<String, Integer>> countValues(List<Doc> list, String fieldNames)
    {
        Map<String, Map<String, Integer>> counts = new LinkedHashMap<String, Map<String, Integer>>();
        Set<String> names = (fieldNames == null) ? fieldNames(list) : new LinkedHashSet<String>(Arrays.asList(fieldNames.split(",")));
        for (String name : names)
        {
            Map<String, Integer> values = new LinkedHashMap<String, Integer>();
            for (Doc doc : list)
            {
                String value = doc.field(name.trim());
                if (value != null && value.length() > 0)
                {
                    values.put(value, values.containsKey(value) ? values.get(value) + 1 : 1);
                }
            }
            List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(values.entrySet());
            Collections.sort(entries, (a, b) -> b.getValue() - a.getValue());
            Map<String, Integer> sorted = new LinkedHashMap<String, Integer>();
            for (Map.Entry<String, Integer> entry : entries)
            {
                sorted.put(entry.getKey(), entry.getValue());
            }
            counts.put(name.trim().toUpperCase(Locale.ROOT), sorted);
        }
        return counts;
    }

    private Reply tagValues(String action, Params params)
    {
        Params restricted = new Params();
        restricted.pairs.addAll(params.pairs);
        restricted.pairs.add(new String[] {"FieldText", params.get("Restriction", "")});
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, Map<String, Integer>> field : countValues(filter(docs, restricted), params.get("FieldName")).entrySet())
        {
            data.append("<autn:field>").append(Reply.leaf("autn:name", field.getKey()));
            for (String value : field.getValue().keySet())
            {
                data.append(Reply.leaf("autn:value", value));
            }
            data.append("</autn:field>");
        }
        return Reply.xml(Reply.success(action, data.toString()));
    }

    private Reply queryTagValues(String action, Params params)
    {
        Params all = new Params();
        all.pairs.addAll(params.pairs);
        all.pairs.add(new String[] {"MaxResults", String.valueOf(Integer.MAX_VALUE)});
        boolean documentCount = params.getBool("DocumentCount", false);
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, Map<String, Integer>> field : countValues(query(params.get("Text", "*"), all, null), params.get("FieldName")).entrySet())
        {
            int total = 0;
            for (int count : field.getValue().values())
            {
                total += count;
            }
            data.append("<autn:field>").append(Reply.leaf("autn:name", "DOCUMENT/" + field.getKey()));
            data.append(Reply.leaf("autn:number_of_values", field.getValue().size())).append(Reply.leaf("autn:total_values", total));
            for (Map.Entry<String, Integer> value : field.getValue().entrySet())
            {
                data.append(documentCount ? "<autn:value count=\"" + value.getValue() + "\">" : "<autn:value>");
                data.append(Reply.escape(value.getKey())).append("</autn:value>");
            }
            data.append("</autn:field>");
        }
        return Reply.xml(Reply.success(action, data.toString()));
    }

    private Reply status(String action)
    {
        StringBuilder data = new StringBuilder(Reply.leaf("indexport", standIn.getPort()));
        data.append("<databases>");
        for (String database : databases)
        {
            int count = 0;
            for (Doc doc : docs)
            {
                count += doc.database.equalsIgnoreCase(database) ? 1 : 0;
            }
            data.append("<database>").append(Reply.leaf("name", database)).append(Reply.leaf("documents", count));
            // The section count always equals the document count, and internal and readonly are
            // always false, because this server keeps one section per document and has no such
            // databases.
            data.append(Reply.leaf("sections", count)).append(Reply.leaf("internal", false)).append(Reply.leaf("readonly", false));
            data.append("</database>");
        }
        data.append("</databases><language_type_settings>");
        for (String languageType : languageTypes)
        {
            int count = 0;
            for (Doc doc : docs)
            {
                count += languageType.equals(doc.languageType) ? 1 : 0;
            }
            Matcher m = Pattern.compile("(?i)(.*?)(UTF8|ASCII|CYRILLIC|GREEK)?").matcher(languageType);
            m.matches();
            data.append("<language_type>").append(Reply.leaf("name", languageType));
            data.append(Reply.leaf("documents", count)).append(Reply.leaf("sections", count));
            data.append(Reply.leaf("language", m.group(1).toUpperCase(Locale.ROOT)));
            data.append(Reply.leaf("encoding", (m.group(2) == null) ? "" : m.group(2).toUpperCase(Locale.ROOT)));
            data.append("</language_type>");
        }
        data.append("</language_type_settings><security_settings>");
        for (String securityType : standIn.securityTypes())
        {
            data.append("<security_type>").append(Reply.leaf("name", securityType)).append("</security_type>");
        }
        data.append("</security_settings>");
        return Reply.xml(Reply.success(action, data.toString()));
    }
}
