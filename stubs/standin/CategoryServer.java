/*
 * Stand-in for the category server, for tests and tries only: it is not the real server. It keeps
 * categories and clustering jobs in memory, and finds category results, suggestions and clusters
 * by simple word matching against the documents indexed in the stand-in.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import standin.SearchServer.Doc;
import standin.StandInServer.Failure;
import standin.StandInServer.Params;
import standin.StandInServer.Part;
import standin.StandInServer.Reply;

/**
 * The category side: the CategoryX actions and the clustering actions.
 */
class CategoryServer implements Part
{
    private static final Set<String> STOP_WORDS = new HashSet<String>(Arrays.asList(
        "a", "an", "and", "are", "as", "at", "be", "by", "for", "from", "in", "is", "it", "of", "on", "or", "the", "to", "with"));

    static class Cat
    {
        int id;
        String name;
        Cat parent;
        final List<Cat> children = new ArrayList<Cat>();
        String databases = "";
        int numResults = 6;
        int threshold = 20;
        String fieldText = "";
        final Map<String, String> fields = new LinkedHashMap<String, String>();
        String booleanTraining = "";
        String training = "";
        /** Each entry: id, title, original location, type, content. */
        final List<String[]> docs = new ArrayList<String[]>();
        final Map<String, Integer> modified = new LinkedHashMap<String, Integer>();
        Map<String, Integer> generated;
        /** Role to member and non-member permissions. */
        final Map<String, String[]> permissions = new LinkedHashMap<String, String[]>();
    }

    /** A snapshot or cluster job: its documents, its clusters and when it ran. */
    static class Job
    {
        List<Doc> docs = new ArrayList<Doc>();
        final List<List<Doc>> clusters = new ArrayList<List<Doc>>();
        final List<String> titles = new ArrayList<String>();
        final List<Long> timestamps = new ArrayList<Long>();
    }

    private final StandInServer standIn;
    private final Cat root = new Cat();
    private int nextId = 1;
    private final Map<String, Job> snapshots = new LinkedHashMap<String, Job>();
    private final Map<String, Job> clusterJobs = new LinkedHashMap<String, Job>();
    /** Each entry: id, action, target job, status, due (seconds), cycles, repeat. */
    private final List<String[]> queue = new ArrayList<String[]>();

    CategoryServer(StandInServer standIn)
    {
        this.standIn = standIn;
        root.name = "root category";
    }

    public String answer(String action, Params params)
    {
        switch (action)
        {
            case "categorygethierdetails":
                Cat top = (params.get("Category") == null && params.get("TaxonomyName") == null) ? root : cat(params);
                return "<autn:category>" + node(top, "All".equalsIgnoreCase(params.get("Expand", "")) ? Integer.MAX_VALUE : 1)
                    + "</autn:category>";
            case "categorygetdetails":
                return details(cat(params));
            case "categorygettraining":
                return training(cat(params));
            case "categorygettnw":
                return termsAndWeights(cat(params));
            case "categorycreate":
                return create(params);
            case "categorysetdetails":
                setDetails(cat(params), params);
                return "";
            case "categorydeletetraining":
                Cat cleared = cat(params);
                cleared.booleanTraining = "";
                cleared.training = "";
                cleared.docs.clear();
                return "";
            case "categorysettnw":
                setTermsAndWeights(cat(params), params);
                return "";
            case "categorysettraining":
                setTraining(cat(params), params);
                return "";
            case "categorybuild":
                build(cat(params), params.getBool("Recurse", false));
                return "";
            case "categorycopy":
                Cat copy = copy(cat(params), parent(params.get("Parent")));
                copy.name = params.get("Name", copy.name);
                return Reply.leaf("autn:id", copy.id);
            case "categorymove":
                Cat moved = cat(params);
                attach(moved, parent(params.get("Parent")), -1);
                return Reply.leaf("autn:id", moved.id);
            case "categoryreplace":
                return replace(params);
            case "categorydelete":
                Cat deleted = cat(params);
                if (deleted == root)
                {
                    throw new Failure("The root category cannot be deleted");
                }
                deleted.parent.children.remove(deleted);
                return "";
            case "categoryimportfromxml":
                return importXml(parent(params.get("Parent")), params.get("ImportFileName", ""));
            case "categoryquery":
                return results(cat(params), params);
            case "categorysuggestfromtext":
                return suggest(SearchServer.words(params.get("QueryText", "")), null, params);
            case "categorysuggestfromdocument":
                return suggestFromDocument(params);
            case "categorysuggestfromcategory":
                Cat like = cat(params);
                return suggest(words(like), like, params);
            case "categoryfind":
                Cat found = byName(root, params.get("Name", ""));
                if (found == null)
                {
                    throw new Failure("Invalid category ID");
                }
                return Reply.leaf("autn:id", found.id) + Reply.leaf("autn:Name", found.name);
            case "categorysetpermissions":
                setPermissions(cat(params), params.get("Role", ""), new String[] {params.get("MemberPermissions", "none"),
                    params.get("NonMemberPermissions", "none")}, params.getBool("Recurse", false));
                return "";
            case "categorygetpermissions":
                StringBuilder permissions = new StringBuilder();
                for (Map.Entry<String, String[]> entry : cat(params).permissions.entrySet())
                {
                    permissions.append("<autn:permission>").append(Reply.leaf("autn:role", entry.getKey()))
                        .append(Reply.leaf("autn:memberpermissions", entry.getValue()[0]))
                        .append(Reply.leaf("autn:nonmemberpermissions", entry.getValue()[1])).append("</autn:permission>");
                }
                return permissions.toString();
            case "clustersnapshot":
                return snapshot(params);
            case "clustercluster":
                return cluster(params);
            case "clusterqueue":
                StringBuilder items = new StringBuilder();
                for (String[] item : queue)
                {
                    items.append("<queue_item>").append(Reply.leaf("id", item[0])).append(Reply.leaf("action", item[1]))
                        .append(Reply.leaf("targetjobname", item[2])).append(Reply.leaf("status", item[3]))
                        .append(Reply.leaf("due", item[4])).append(Reply.leaf("cycles", item[5]))
                        .append(Reply.leaf("repeat", item[6])).append("</queue_item>");
                }
                return items.toString();
            case "scheduledelete":
                StringBuilder removed = new StringBuilder();
                for (String[] item : new ArrayList<String[]>(queue))
                {
                    if (item[0].equals(params.get("ScheduleID", "").trim()))
                    {
                        queue.remove(item);
                        removed.append(Reply.leaf("autn:scheduleid", item[0]));
                    }
                }
                return removed.toString();
            case "clustershowjobs":
                return jobs("snapshot", snapshots) + jobs("cluster", clusterJobs);
            case "clusterresults":
                return clusterResults(params);
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ finding categories

    /** The category named by Category (an id) or TaxonomyName (a name). */
    private Cat cat(Params params)
    {
        Cat cat = (params.get("Category") != null) ? byId(root, params.get("Category").trim())
            : byName(root, params.get("TaxonomyName", ""));
        if (cat == null)
        {
            throw new Failure("Invalid category ID");
        }
        return cat;
    }

    /** "0", "" and "/" name the root; a number is an id, anything else a name. */
    private Cat parent(String value)
    {
        if (value == null || value.trim().length() == 0 || value.trim().equals("/"))
        {
            return root;
        }
        Cat parent = value.trim().matches("\\d+") ? byId(root, value.trim()) : byName(root, value.trim());
        if (parent == null)
        {
            throw new Failure("Invalid category ID");
        }
        return parent;
    }

    private static Cat byId(Cat from, String id)
    {
        return find(from, cat -> String.valueOf(cat.id).equals(id));
    }

    private static Cat byName(Cat from, String name)
    {
        return find(from, cat -> cat.name.equalsIgnoreCase(name));
    }

    /** The first category at or below from that passes the test. */
    private static Cat find(Cat from, Predicate<Cat> test)
    {
        for (Cat cat : all(from, new ArrayList<Cat>()))
        {
            if (test.test(cat))
            {
                return cat;
            }
        }
        return null;
    }

    private static boolean isBelow(Cat cat, Cat ancestor)
    {
        for (Cat step = cat; step != null; step = step.parent)
        {
            if (step == ancestor)
            {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ reading categories

    /**
     * The ancestors below the root, top first, as nested nodes; one nameless node when there are
     * none, so that no location further down is taken for this one.
     */
    private String location(Cat cat)
    {
        List<Cat> path = new ArrayList<Cat>();
        for (Cat step = cat.parent; step != null && step != root; step = step.parent)
        {
            path.add(0, step);
        }
        if (path.isEmpty())
        {
            return "<autn:Location><autn:Node/></autn:Location>";
        }
        StringBuilder location = new StringBuilder("<autn:Location>");
        for (Cat step : path)
        {
            location.append("<autn:Node>").append(Reply.leaf("autn:Name", step.name));
        }
        for (int i = 0; i < path.size(); i++)
        {
            location.append("</autn:Node>");
        }
        return location.append("</autn:Location>").toString();
    }

    /**
     * A category's id, name, child count and location, then its children down nLevels levels.
     * Children take the same form: a location inside a childid/childname child would give it its
     * name.
     */
    private String node(Cat cat, int nLevels)
    {
        StringBuilder node = new StringBuilder(Reply.leaf("autn:id", cat.id)).append(Reply.leaf("autn:Name", cat.name))
            .append(Reply.leaf("autn:numchildren", cat.children.size())).append(location(cat));
        if (nLevels > 0 && !cat.children.isEmpty())
        {
            node.append("<autn:children>");
            for (Cat child : cat.children)
            {
                node.append("<autn:child>").append(node(child, nLevels - 1)).append("</autn:child>");
            }
            node.append("</autn:children>");
        }
        return node.toString();
    }

    private static String details(Cat cat)
    {
        StringBuilder details = new StringBuilder("<autn:categoryparameters>");
        details.append(Reply.leaf("autn:threshold", cat.threshold)).append(Reply.leaf("autn:numresults", cat.numResults));
        details.append(Reply.leaf("autn:databases", cat.databases)).append(Reply.leaf("autn:fieldtext", cat.fieldText));
        details.append("</autn:categoryparameters><autn:userfields>");
        for (Map.Entry<String, String> field : cat.fields.entrySet())
        {
            details.append(Reply.leaf("autn:" + field.getKey(), field.getValue()));
        }
        return details.append("</autn:userfields>").toString();
    }

    private static String training(Cat cat)
    {
        StringBuilder training = new StringBuilder(Reply.leaf("autn:boolean", cat.booleanTraining));
        training.append("<autn:trainingtext>").append(Reply.leaf("autn:training", cat.training)).append("</autn:trainingtext>");
        for (String[] doc : cat.docs)
        {
            training.append("<autn:trainingdoc>").append(Reply.leaf("autn:id", doc[0])).append(Reply.leaf("autn:title", doc[1]))
                .append(Reply.leaf("autn:originallocation", doc[2])).append(Reply.leaf("autn:trainingtype", doc[3]));
            training.append(doc[3].equals("FILEUPLOAD") ? Reply.leaf("autn:trainingtext", doc[4]) : "").append("</autn:trainingdoc>");
        }
        return training.toString();
    }

    private static String termsAndWeights(Cat cat)
    {
        Map<String, Integer> query = new LinkedHashMap<String, Integer>();
        query.putAll((cat.generated == null) ? Collections.<String, Integer>emptyMap() : cat.generated);
        query.putAll(cat.modified);
        StringBuilder queryTnw = new StringBuilder();
        for (Map.Entry<String, Integer> term : query.entrySet())
        {
            queryTnw.append(queryTnw.length() > 0 ? " " : "").append(term.getKey()).append("~[").append(term.getValue()).append(']');
        }
        return Reply.leaf("autn:generatedterms", (cat.generated == null) ? "not built" : String.join(",", cat.generated.keySet()))
            + Reply.leaf("autn:generatedweights", (cat.generated == null) ? "not built" : join(cat.generated.values()))
            + Reply.leaf("autn:modifiedterms", cat.modified.isEmpty() ? "not modified" : String.join(",", cat.modified.keySet()))
            + Reply.leaf("autn:modifiedweights", cat.modified.isEmpty() ? "not modified" : join(cat.modified.values()))
            + Reply.leaf("autn:queryagenttnw", queryTnw);
    }

    private static String join(java.util.Collection<Integer> values)
    {
        StringBuilder joined = new StringBuilder();
        for (Integer value : values)
        {
            joined.append(joined.length() > 0 ? "," : "").append(value);
        }
        return joined.toString();
    }

    // ------------------------------------------------------------------ changing categories

    private String create(Params params)
    {
        String name = params.get("Category", "").trim();
        Cat parent = parent(params.get("Parent"));
        if (name.length() == 0)
        {
            throw new Failure("A category name is needed");
        }
        for (Cat sibling : parent.children)
        {
            if (sibling.name.equalsIgnoreCase(name))
            {
                throw new Failure("A category named " + name + " already exists there");
            }
        }
        Cat cat = new Cat();
        cat.id = nextId++;
        cat.name = name;
        attach(cat, parent, -1);
        return Reply.leaf("autn:id", cat.id);
    }

    /** Puts the category under the parent, at the index given or last. */
    private static void attach(Cat cat, Cat parent, int index)
    {
        if (isBelow(parent, cat))
        {
            throw new Failure("A category cannot be put below itself");
        }
        if (cat.parent != null)
        {
            cat.parent.children.remove(cat);
        }
        cat.parent = parent;
        parent.children.add((index < 0) ? parent.children.size() : index, cat);
    }

    private static void setDetails(Cat cat, Params params)
    {
        cat.databases = params.get("Databases", "*").equals("*") ? "" : params.get("Databases", "");
        cat.numResults = params.getInt("NumResults", cat.numResults);
        cat.threshold = params.getInt("Threshold", cat.threshold);
        cat.name = params.get("Name", cat.name);
        cat.fieldText = params.get("FieldText", "");
        if (params.get("Fields") != null)
        {
            cat.fields.clear();
            List<String> names = Arrays.asList(params.get("Fields").split(","));
            List<String> values = splitValues(params.get("Values", ""));
            for (int i = 0; i < names.size(); i++)
            {
                cat.fields.put(names.get(i).toLowerCase(Locale.ROOT), (i < values.size()) ? values.get(i) : "");
            }
        }
    }

    /** Splits on commas; a value in double quotes may hold \, \" and \\. */
    private static List<String> splitValues(String text)
    {
        List<String> values = new ArrayList<String>();
        StringBuilder value = new StringBuilder();
        boolean bQuoted = false;
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '\\' && bQuoted && i + 1 < text.length())
            {
                value.append(text.charAt(++i));
            }
            else if (c == '"')
            {
                bQuoted = !bQuoted;
            }
            else if (c == ',' && !bQuoted)
            {
                values.add(value.toString());
                value.setLength(0);
            }
            else
            {
                value.append(c);
            }
        }
        values.add(value.toString());
        return values;
    }

    private static void setTermsAndWeights(Cat cat, Params params)
    {
        cat.modified.clear();
        String[] terms = params.get("Terms", "").split(",");
        String[] weights = params.get("Weights", "").split(",");
        for (int i = 0; i < terms.length && i < weights.length; i++)
        {
            if (terms[i].trim().length() > 0)
            {
                cat.modified.put(terms[i].trim().toUpperCase(Locale.ROOT), Integer.parseInt(weights[i].trim()));
            }
        }
    }

    /** Appends training: the upload form when Reference or Title is present, else the combined form. */
    private void setTraining(Cat cat, Params params)
    {
        if (params.get("Reference") != null || params.get("Title") != null)
        {
            String title = params.get("Title", params.get("Reference"));
            cat.docs.add(new String[] {String.valueOf(nextId++), title, params.get("Reference", title), "FILEUPLOAD",
                                       params.get("Training", "")});
            return;
        }
        cat.booleanTraining = (cat.booleanTraining + " " + params.get("Boolean", "")).trim();
        cat.training = (cat.training + " " + params.get("Training", "")).trim();
        for (String reference : params.get("DocRef", "").split("\\+"))
        {
            if (reference.length() > 0)
            {
                String decoded = StandInServer.decode(reference, false);
                Doc doc = document(decoded);
                cat.docs.add(new String[] {String.valueOf(nextId++), (doc == null) ? decoded : doc.title, decoded, "DREDOCUMENT",
                                           (doc == null) ? "" : doc.content});
            }
        }
        for (String url : params.get("URL", "").split("\\+"))
        {
            if (url.length() > 0)
            {
                cat.docs.add(new String[] {String.valueOf(nextId++), url, url, "URLDOWNLOAD", ""});
            }
        }
    }

    private Doc document(String reference)
    {
        for (Doc doc : standIn.search.docs)
        {
            if (doc.reference.equals(reference))
            {
                return doc;
            }
        }
        return null;
    }

    /** The words of the training text, boolean training and training documents. */
    private static List<String> trainingWords(Cat cat)
    {
        StringBuilder text = new StringBuilder(cat.training).append(' ').append(cat.booleanTraining.replaceAll("\\b(AND|OR|NOT)\\b", " "));
        for (String[] doc : cat.docs)
        {
            text.append(' ').append(doc[4]);
        }
        List<String> words = SearchServer.words(text.toString());
        words.removeAll(STOP_WORDS);
        return words;
    }

    /** Generated terms: the ten most frequent training words, weighted 100 for the most frequent. */
    private static void build(Cat cat, boolean bRecurse)
    {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (String word : trainingWords(cat))
        {
            counts.put(word.toUpperCase(Locale.ROOT), counts.getOrDefault(word.toUpperCase(Locale.ROOT), 0) + 1);
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
        Collections.sort(entries, (a, b) -> b.getValue() - a.getValue());
        cat.generated = new LinkedHashMap<String, Integer>();
        for (Map.Entry<String, Integer> entry : entries.subList(0, Math.min(10, entries.size())))
        {
            cat.generated.put(entry.getKey(), 100 * entry.getValue() / entries.get(0).getValue());
        }
        for (Cat child : bRecurse ? cat.children : Collections.<Cat>emptyList())
        {
            build(child, true);
        }
    }

    private Cat copy(Cat source, Cat parent)
    {
        Cat copy = new Cat();
        copy.id = nextId++;
        copy.name = source.name;
        copy.databases = source.databases;
        copy.numResults = source.numResults;
        copy.threshold = source.threshold;
        copy.fieldText = source.fieldText;
        copy.fields.putAll(source.fields);
        copy.booleanTraining = source.booleanTraining;
        copy.training = source.training;
        copy.docs.addAll(source.docs);
        copy.modified.putAll(source.modified);
        copy.generated = (source.generated == null) ? null : new LinkedHashMap<String, Integer>(source.generated);
        copy.permissions.putAll(source.permissions);
        attach(copy, parent, -1);
        for (Cat child : new ArrayList<Cat>(source.children))
        {
            copy(child, copy);
        }
        return copy;
    }

    /** FromCategory takes ToCategory's place; ToCategory and what is left below it go. */
    private String replace(Params params)
    {
        Cat from = byId(root, params.get("FromCategory", "").trim());
        if (from == null || from == root)
        {
            throw new Failure("Invalid FromCategory ID");
        }
        Cat to = byId(root, params.get("ToCategory", "").trim());
        if (to == null || to == root || isBelow(to, from))
        {
            throw new Failure("Invalid ToCategory ID");
        }
        Cat parent = to.parent;
        int index = parent.children.indexOf(to);
        from.parent.children.remove(from);
        from.parent = null;
        parent.children.remove(to);
        attach(from, parent, Math.min(index, parent.children.size()));
        return Reply.leaf("autn:id", from.id);
    }

    /**
     * Reads a file of nested elements, each with a name attribute, such as
     * &lt;categories&gt;&lt;category name="News"&gt;&lt;category name="Sport"/&gt;&lt;/category&gt;&lt;/categories&gt;,
     * and creates those categories under the parent.
     */
    private String importXml(Cat parent, String fileName)
    {
        Element top;
        try
        {
            top = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName)).getDocumentElement();
        }
        catch (Exception e)
        {
            throw new Failure("Invalid import file: " + fileName);
        }
        StringBuilder ids = new StringBuilder();
        importChildren(top, parent, ids);
        return ids.toString();
    }

    private void importChildren(Element element, Cat parent, StringBuilder ids)
    {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node instanceof Element && ((Element) node).getAttribute("name").length() > 0)
            {
                Cat cat = new Cat();
                cat.id = nextId++;
                cat.name = ((Element) node).getAttribute("name");
                cat.training = ((Element) node).getAttribute("training");
                attach(cat, parent, -1);
                ids.append(Reply.leaf("autn:id", cat.id));
                importChildren((Element) node, cat, ids);
            }
        }
    }

    private static void setPermissions(Cat cat, String role, String[] permissions, boolean bRecurse)
    {
        cat.permissions.put(role, permissions);
        for (Cat child : bRecurse ? cat.children : Collections.<Cat>emptyList())
        {
            setPermissions(child, role, permissions, true);
        }
    }

    // ------------------------------------------------------------------ results and suggestions

    /** The category's terms, or its training words before it is built. */
    private static List<String> words(Cat cat)
    {
        List<String> words = new ArrayList<String>();
        Map<String, Integer> terms = new LinkedHashMap<String, Integer>(cat.modified);
        terms.putAll((cat.generated == null) ? Collections.<String, Integer>emptyMap() : cat.generated);
        for (String term : terms.keySet())
        {
            words.add(term.toLowerCase(Locale.ROOT));
        }
        return terms.isEmpty() ? trainingWords(cat) : words;
    }

    /** The indexed documents that match the category's terms, in its databases and above its threshold. */
    private String results(Cat cat, Params params)
    {
        Params search = new Params();
        search.pairs.add(new String[] {"DatabaseMatch", cat.databases});
        search.pairs.add(new String[] {"FieldText", cat.fieldText});
        search.pairs.add(new String[] {"MinScore", String.valueOf(cat.threshold)});
        search.pairs.add(new String[] {"MaxResults", String.valueOf(cat.numResults)});
        search.pairs.addAll(params.pairs);
        List<String> words = words(cat);
        List<Doc> hits = words.isEmpty() ? new ArrayList<Doc>() : standIn.search.query(String.join(" ", words), search, null);
        StringBuilder data = new StringBuilder(Reply.leaf("autn:numhits", hits.size()));
        for (Doc doc : hits)
        {
            data.append(SearchServer.hit(doc, search));
        }
        return data.toString();
    }

    /** Categories ranked by the share of the words they hold, best first, leaving out the source. */
    private String suggest(List<String> words, Cat source, Params params)
    {
        Set<String> wanted = new HashSet<String>(words);
        wanted.removeAll(STOP_WORDS);
        Cat within = (params.get("Category") != null && source == null) ? cat(params) : root;
        List<Object[]> hits = new ArrayList<Object[]>();
        collect(within, source, wanted, hits);
        Collections.sort(hits, (a, b) -> (Integer) b[0] - (Integer) a[0]);
        StringBuilder data = new StringBuilder();
        for (Object[] hit : hits.subList(0, Math.min(params.getInt("MaxResults", hits.size()), hits.size())))
        {
            Cat cat = (Cat) hit[1];
            data.append("<autn:hit>").append(Reply.leaf("autn:reference", cat.id)).append(Reply.leaf("autn:id", cat.id))
                .append(Reply.leaf("autn:title", cat.name)).append(Reply.leaf("autn:weight", hit[0])).append("</autn:hit>");
        }
        return data.toString();
    }

    private static void collect(Cat cat, Cat source, Set<String> wanted, List<Object[]> hits)
    {
        Set<String> found = new HashSet<String>(SearchServer.words(cat.name));
        found.addAll(words(cat));
        found.retainAll(wanted);
        if (cat != source && !wanted.isEmpty() && !found.isEmpty())
        {
            hits.add(new Object[] {100 * found.size() / wanted.size(), cat});
        }
        for (Cat child : cat.children)
        {
            collect(child, source, wanted, hits);
        }
    }

    /** Suggests from the text of an indexed or training document; only Category restricts the categories. */
    private String suggestFromDocument(Params params)
    {
        if (params.get("TaxonomyName") != null)
        {
            throw new Failure("TaxonomyName is not accepted here; give a Category ID");
        }
        String reference = params.get("DocRef", "");
        Doc doc = document(reference);
        String text = (doc == null) ? null : doc.title + " " + doc.content;
        for (Cat cat : all(root, new ArrayList<Cat>()))
        {
            for (String[] trainingDoc : cat.docs)
            {
                text = (text == null && trainingDoc[2].equals(reference)) ? trainingDoc[1] + " " + trainingDoc[4] : text;
            }
        }
        if (text == null)
        {
            throw new Failure("No document with reference " + reference);
        }
        return suggest(SearchServer.words(text), null, params);
    }

    private static List<Cat> all(Cat cat, List<Cat> list)
    {
        list.add(cat);
        for (Cat child : cat.children)
        {
            all(child, list);
        }
        return list;
    }

    // ------------------------------------------------------------------ clustering

    private String schedule(String action, String target, Params params, boolean bFound)
    {
        long due = params.getInt("StartDate", (int) (System.currentTimeMillis() / 1000));
        String id = String.valueOf(nextId++);
        queue.add(new String[] {id, action, target, bFound ? "Queued" : "No results", String.valueOf(due), "1",
                                String.valueOf(params.getInt("Repeat", 0))});
        return Reply.leaf("autn:id", id) + Reply.leaf("autn:starttime", due);
    }

    /** Stores the documents that match DREQuery (all when it is absent) as job TargetJobname. */
    private String snapshot(Params params)
    {
        String target = params.get("TargetJobname", "");
        Job job = new Job();
        Params all = new Params();
        all.pairs.add(new String[] {"MaxResults", String.valueOf(Integer.MAX_VALUE)});
        job.docs = standIn.search.query(params.get("DREQuery", "*"), all, null);
        job.timestamps.add(System.currentTimeMillis() / 1000);
        snapshots.put(target, job);
        return schedule("ClusterSnapshot", target, params, !job.docs.isEmpty());
    }

    /**
     * Groups the documents of snapshot SourceJobname into up to NumClusters clusters: each
     * document joins the cluster of the most common word it holds.
     */
    private String cluster(Params params)
    {
        Job source = snapshots.get(params.get("SourceJobname", ""));
        String target = params.get("TargetJobname", "");
        Job job = new Job();
        job.timestamps.add(System.currentTimeMillis() / 1000);
        clusterJobs.put(target, job);
        if (source == null)
        {
            return schedule("ClusterCluster", target, params, false);
        }
        Map<String, Integer> frequency = new LinkedHashMap<String, Integer>();
        for (Doc doc : source.docs)
        {
            for (String word : doc.words())
            {
                frequency.put(word, STOP_WORDS.contains(word) ? 0 : frequency.getOrDefault(word, 0) + 1);
            }
        }
        List<String> terms = new ArrayList<String>(frequency.keySet());
        Collections.sort(terms, (a, b) -> frequency.get(b) - frequency.get(a));
        int max = params.getInt("NumClusters", 6);
        for (Doc doc : source.docs)
        {
            for (String term : terms)
            {
                int index = job.titles.indexOf(term);
                if (doc.words().contains(term) && (index >= 0 || job.titles.size() < max))
                {
                    if (index < 0)
                    {
                        job.titles.add(term);
                        job.clusters.add(new ArrayList<Doc>());
                        index = job.titles.size() - 1;
                    }
                    job.clusters.get(index).add(doc);
                    break;
                }
            }
        }
        job.docs = source.docs;
        return schedule("ClusterCluster", target, params, !job.clusters.isEmpty());
    }

    private static String jobs(String tag, Map<String, Job> jobs)
    {
        StringBuilder list = new StringBuilder("<autn:" + tag + "s>");
        for (Map.Entry<String, Job> job : jobs.entrySet())
        {
            list.append("<autn:").append(tag).append('>').append(Reply.leaf("autn:name", job.getKey()));
            for (Long timestamp : job.getValue().timestamps)
            {
                list.append(Reply.leaf("autn:timestamp", timestamp));
            }
            list.append("</autn:").append(tag).append('>');
        }
        return list.append("</autn:").append(tag).append("s>").toString();
    }

    private Job clusterJob(Params params)
    {
        Job job = clusterJobs.get(params.get("SourceJobname", ""));
        if (job == null)
        {
            throw new Failure("No cluster job named " + params.get("SourceJobname", ""));
        }
        return job;
    }

    private String clusterResults(Params params)
    {
        Job job = clusterJob(params);
        int shown = Math.min(params.getInt("NumClusters", job.clusters.size()), job.clusters.size());
        StringBuilder data = new StringBuilder("<autn:clusters>").append(Reply.leaf("autn:numclusters", shown))
            .append(Reply.leaf("autn:totalclusters", job.clusters.size())).append(Reply.leaf("autn:dreport", standIn.getPort()));
        for (int i = 0; i < shown; i++)
        {
            List<Doc> docs = job.clusters.get(i);
            data.append("<autn:cluster>").append(Reply.leaf("autn:title", job.titles.get(i)))
                .append(Reply.leaf("autn:score", (float) docs.size() / job.docs.size()))
                .append(Reply.leaf("autn:term", job.titles.get(i).toUpperCase(Locale.ROOT)))
                .append(Reply.leaf("autn:x_coord", x(i))).append(Reply.leaf("autn:y_coord", y(i))).append(Reply.leaf("autn:z_coord", 0))
                .append("<autn:docs>").append(Reply.leaf("autn:numdocs", docs.size()));
            for (Doc doc : docs)
            {
                data.append("<autn:doc>").append(Reply.leaf("autn:title", doc.title)).append(Reply.leaf("autn:ref", doc.reference))
                    .append(Reply.leaf("autn:summary", doc.content)).append(Reply.leaf("autn:score", 100));
                for (String[] field : doc.fields)
                {
                    data.append(Reply.leaf("autn:field_" + field[0], field[1]));
                }
                data.append("</autn:doc>");
            }
            data.append("</autn:docs></autn:cluster>");
        }
        return data.append("</autn:clusters>").toString();
    }

    /** Clusters sit on a ring around the centre of a 200 by 200 map. */
    private static int x(int i)
    {
        return 100 + (int) (70 * Math.cos(i));
    }

    private static int y(int i)
    {
        return 100 + (int) (70 * Math.sin(i));
    }

    /** A PNG of the clusters of job SourceJobname, each a circle sized by its documents. */
    Reply map(String action, Params params)
    {
        Job job;
        try
        {
            job = clusterJob(params);
        }
        catch (Failure f)
        {
            return Reply.xml(Reply.error(action, f.getMessage()));
        }
        int size = params.getInt("MapSize", 200);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, size, size);
        graphics.setColor(Color.BLUE);
        for (int i = 0; i < job.clusters.size(); i++)
        {
            int radius = 5 + 5 * job.clusters.get(i).size();
            graphics.fillOval(x(i) * size / 200 - radius, y(i) * size / 200 - radius, 2 * radius, 2 * radius);
        }
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try
        {
            ImageIO.write(image, "png", png);
        }
        catch (IOException e)
        {
            return Reply.xml(Reply.error(action, "The map could not be drawn"));
        }
        return new Reply("image/png", png.toByteArray());
    }
}
