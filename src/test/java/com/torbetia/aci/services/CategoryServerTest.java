/*
 * Drives category administration through ChannelsFunctionality and clustering jobs through
 * ClusteringFunctionality on the inherited idol service. Category tests build small trees with
 * create(), then browse, edit, copy, move, replace, delete, import, train and permission them,
 * checking names and "home/..." locations in the replies. The clustering test indexes three
 * documents, schedules a snapshot and a clustering job, then reads the queue, jobs, results and a
 * PNG map before deleting one job. Many assertions compare lists in order, so they rely on the
 * order the server returns, such as subcategories sorted by name.
 */
package com.torbetia.aci.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.torbetia.aci.AciResponse;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.businessobjects.Category;
import com.torbetia.aci.businessobjects.CategoryTrainingDocument;
import com.torbetia.aci.businessobjects.Cluster;
import com.torbetia.aci.businessobjects.ClusterDocument;
import com.torbetia.aci.businessobjects.ClusterResults;
import com.torbetia.aci.businessobjects.QueueItem;
import com.torbetia.aci.businessobjects.ScheduledItem;
import com.torbetia.aci.exceptions.IDOLException;
import com.torbetia.aci.exceptions.InvalidCategoryException;
import com.torbetia.aci.exceptions.InvalidImportFileException;
import com.torbetia.utilities.FileUtils;

public class CategoryServerTest extends StandInTestCase
{
    /**
     * JUnit creates a fresh directory for each test and removes it afterwards; the import test
     * writes its XML file there.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Later calls need the UID and location that only the returned Category carries, so callers
     * use the returned object rather than the one built here.
     */
    private Category create(Category parent, String name, String training) throws Exception
    {
        Category category = new Category();
        category.setName(name);
        category.setTrainingText(training);
        return idol.useChannelsFunctionality().createCategory(parent, category);
    }

    private static List names(List categories)
    {
        // Keeps list order, because the assertions compare ordered name lists.
        return collect(categories, category -> ((Category) category).getName());
    }

    @Test
    public void hierarchyIsBrowsedOneLevelOrAll() throws Exception
    {
        // Both Category("/") and a bare new Category() serve as the top-level parent in these
        // tests; children created under either appear directly below "home".
        Category news = create(new Category("/"), "News", "");
        Category sport = create(news, "Sport", "");
        create(sport, "Football", "");
        create(news, "Arts", "");
        ChannelsFunctionality channels = idol.useChannelsFunctionality();
        // A null parent returns the root, named "home". With false only one level is filled in, so
        // News comes back with an empty subcategory list.
        Category home = channels.getCategoryHierarchy(null, false);
        assertEquals("home", home.getName());
        assertEquals(Arrays.asList("News"), names(home.getSubCategories()));
        assertTrue(((Category) home.getSubCategories().get(0)).getSubCategories().isEmpty());
        Category all = channels.getCategoryHierarchy(news, true);
        // With true every level below News is loaded. Arts precedes Sport although Sport was
        // created first, so children come back sorted by name.
        assertEquals(Arrays.asList("Arts", "Sport"), names(all.getSubCategories()));
        assertEquals(Arrays.asList("Football"), names(((Category) all.getSubCategories().get(1)).getSubCategories()));
        // The location is the path from "home" joined with the given separator.
        assertEquals("home/News/Sport/Football", ((Category) ((Category) all.getSubCategories().get(1)).getSubCategories().get(0))
            .getLocation().toString("/"));
        assertEquals("home/News/Arts", ((Category) all.getSubCategories().get(0)).getLocation().toString("/"));

        Category football = channels.getCategory(((Category) ((Category) all.getSubCategories().get(1)).getSubCategories().get(0)).getUID());
        assertEquals("home/News/Sport/Football", football.getLocation().toString("/"));
        try
        {
            // An unknown UID raises InvalidCategoryException; the empty catch is the passing path.
            channels.getCategory("999");
            fail("an unknown category was read");
        }
        catch (InvalidCategoryException e)
        {
        }
    }

    @Test
    public void categoriesAreCreatedEditedAndBuilt() throws Exception
    {
        // d1 must be indexed before the category is created, because the training document below
        // refers to it by reference.
        index("d1", "Volcanoes", "Science", "lava lava magma eruption");
        Category volcano = new Category();
        volcano.setName("Volcanoes");
        volcano.setTrainingText("magma eruption");
        volcano.setThreshold(30);
        volcano.addDatabase("Science");
        volcano.setCatField("colour", "red");
        CategoryTrainingDocument doc = new CategoryTrainingDocument("t1");
        doc.setType(CategoryTrainingDocument.TRAINING_TYPE_IDOL);
        doc.setDocReference("d1");
        volcano.addTrainingDoc(doc);
        com.torbetia.aci.businessobjects.TermsNWeights modified = new com.torbetia.aci.businessobjects.TermsNWeights();
        modified.setTermNWeight("ash", 50);
        volcano.setModifiedTermsAndWeights(modified);
        ChannelsFunctionality channels = idol.useChannelsFunctionality();
        Category created = channels.createCategory(new Category(), volcano);
        // Generated terms come back upper-cased, so the lookup uses LAVA. The training text holds
        // only "magma eruption", so LAVA at weight 100 comes from the training document d1.
        assertEquals(100, created.getGeneratedTermsAndWeights().getTermWeighting("LAVA"));

        // Reading with the "admin" user returns the full details: the training text, training
        // docs, modified terms and category fields.
        Category read = channels.getCategory(created.getUID(), "admin");
        assertEquals("magma eruption", read.getTrainingText());
        assertEquals("d1", ((CategoryTrainingDocument) read.getTrainingDocs().get(0)).getDocReference());
        assertEquals(50, read.getModifiedTermsAndWeights().getTermWeighting("ash"));
        assertEquals("red", read.getCatFieldValue("colour"));

        // A value holding a comma and quotes must round-trip unchanged, as checked at 220.
        read.setCatField("colour", "red, \"hot\"");
        read.setTrainingText("geysers");
        read.clearTrainingDocs();
        read.setName("Hot spots");
        // Threshold and databases were not touched and survive the update. Because the training
        // docs were cleared, the generated terms are rebuilt from "geysers" alone.
        Category updated = channels.updateCategory(read, "admin");
        assertEquals("Hot spots", updated.getName());
        assertEquals(30, updated.getThreshold());
        assertEquals(Arrays.asList("Science"), updated.getDatabases());
        assertEquals("red, \"hot\"", updated.getCatFieldValue("colour"));
        assertEquals(Arrays.asList("GEYSERS"), new ArrayList(updated.getGeneratedTermsAndWeights().getTerms()));
        updated.setNumResults(3);
        updated.setCatField("regions", "North, South");
        updated.setCatField("encoding", "utf8");
        // The overload without a user name also keeps threshold and databases, stores the new
        // count and fields, and keeps "North, South" as one value.
        Category plain = channels.updateCategory(updated);
        assertEquals(30, plain.getThreshold());
        assertEquals(3, plain.getNumResults());
        assertEquals(Arrays.asList("Science"), plain.getDatabases());
        assertEquals("North, South", plain.getCatFieldValue("regions"));
        assertEquals("utf8", plain.getCatFieldValue("encoding"));
        assertTrue(channels.buildCategory(updated, true).checkForSuccess());
    }

    @Test
    public void categoriesAreCopiedMovedReplacedDeletedAndImported() throws Exception
    {
        Category news = create(new Category(), "News", "");
        Category sport = create(news, "Sport", "rugby");
        create(sport, "Rugby", "");
        Category arts = create(new Category(), "Arts", "");
        ChannelsFunctionality channels = idol.useChannelsFunctionality();

        // The copy is named Games, placed under Arts, and carries Sport's training text. It also
        // brings Sport's child Rugby, which reappears under Games at 267.
        Category copy = channels.copyCategory(sport, "Games", arts);
        assertEquals("home/Arts/Games", copy.getLocation().toString("/"));
        assertEquals("rugby", copy.getTrainingText());
        // A move keeps the category's name and changes only its parent.
        Category moved = channels.moveCategory(sport, arts);
        assertEquals("home/Arts/Sport", moved.getLocation().toString("/"));
        // Games takes the place of News at the top level, so the root afterwards lists Arts and
        // Games and News is gone.
        Category replaced = channels.replaceCategory(copy, news);
        assertEquals("home/Games", replaced.getLocation().toString("/"));
        assertEquals(Arrays.asList("Arts", "Games"), names(channels.getCategoryHierarchy(null, false).getSubCategories()));
        // Deleting Arts also removes the Sport category that was moved under it, leaving only
        // Games at the top.
        channels.deleteCategory(arts);
        assertEquals(Arrays.asList("Games"), names(channels.getCategoryHierarchy(null, false).getSubCategories()));
        try
        {
            // Moving below an unknown parent raises InvalidCategoryException.
            channels.moveCategory(replaced, new Category("999"));
            fail("a category was moved below an unknown one");
        }
        catch (InvalidCategoryException e)
        {
        }

        File good = folder.newFile("import.xml");
        FileUtils.writeStringToFile("<categories><category name=\"Music\"><category name=\"Jazz\"/></category></categories>",
            good.getPath(), true);
        // Nested category elements in the file become nested categories below the target, and they
        // sort alongside its existing children.
        assertTrue(channels.importCategoriesFromXML(good.getPath(), replaced).checkForSuccess());
        Category games = channels.getCategoryHierarchy(replaced, true);
        assertEquals(Arrays.asList("Music", "Rugby"), names(games.getSubCategories()));
        assertEquals(Arrays.asList("Jazz"), names(((Category) games.getSubCategories().get(0)).getSubCategories()));
        try
        {
            // A path with no file raises InvalidImportFileException.
            channels.importCategoriesFromXML(folder.getRoot().getPath() + "/missing.xml", replaced);
            fail("a missing import file was taken");
        }
        catch (InvalidImportFileException e)
        {
        }
    }

    @Test
    public void resultsAndSuggestionsComeFromTraining() throws Exception
    {
        // v3 also mentions lava but sits in Food, which is how the database restriction below is
        // shown.
        index("v1", "Etna", "Science", "volcano lava erupts");
        index("v2", "Tides", "Science", "moon tides ocean");
        index("v3", "Recipes", "Food", "lava cake recipe");
        Category root = new Category();
        Category volcanoes = create(root, "Volcanoes", "volcano lava");
        volcanoes.addDatabase("Science");
        // The database list only takes effect once the category is updated; with Science alone,
        // results include v1 but not v3.
        idol.useChannelsFunctionality().updateCategory(volcanoes);
        Category oceans = create(root, "Oceans", "ocean tides");
        ChannelsFunctionality channels = idol.useChannelsFunctionality();

        assertEquals(Arrays.asList("v1"), QueryServerTest.references(channels.getCategoryResults(volcanoes, params("MaxResults", "5"))));
        // Free text is matched against each category's training: "tides at sea" picks Oceans only.
        assertEquals(Arrays.asList("Oceans"), names(channels.getCategorySuggest("tides at sea", null)));
        assertEquals(Arrays.asList("Volcanoes"), names(channels.getCategorySuggestFromDocument("v1", null)));
        ArrayList restricted = params("TaxonomyName", "Oceans");
        // The suggestion comes from a stored document's content, limited by the taxonomy parameter
        // to Oceans.
        assertEquals(Arrays.asList("Oceans"), names(channels.getCategorySuggestFromDocument("v2", restricted)));
        // The method renames TaxonomyName to "category" inside the caller's own list, so the list
        // is changed by the call.
        assertEquals("category", ((ActionParameter) restricted.get(0)).getName());
        try
        {
            // A reference that was never indexed raises IDOLException.
            channels.getCategorySuggestFromDocument("missing", null);
            fail();
        }
        catch (IDOLException e)
        {
        }
        create(root, "Lava lamps", "lava");
        // Only Lava lamps is returned; the category itself and the unrelated Oceans are not
        // listed.
        assertEquals(Arrays.asList("Lava lamps"), names(channels.getSimilarCategories(volcanoes, null)));
        // A suggestion carries the same UID as the category that createCategory returned.
        assertEquals(oceans.getUID(), ((Category) channels.getCategorySuggest("ocean", null).get(0)).getUID());
    }

    @Test
    public void permissionsAreSetPerRole() throws Exception
    {
        Category news = create(new Category(), "News", "");
        create(news, "Sport", "");
        ChannelsFunctionality channels = idol.useChannelsFunctionality();
        // The arguments are the category UID, role, granted permissions, denied permissions, a
        // "true"/"false" flag and the acting user. Editors get read and write.
        channels.setCatPermission(news.getUID(), "editors", new String[] {"read", "write"}, null, "true", "admin");
        // Guests have nothing granted and read denied, which the reply reports as "none" at 322.
        channels.setCatPermission(news.getUID(), "guests", new String[0], new String[] {"read"}, "false", "admin");
        AciResponse permissions = channels.getCatPermissions(news.getUID(), "admin");
        AciResponse editors = permissions.findFirstOccurrence("autn:permission");
        assertEquals("read,write", editors.getTagValue("autn:memberpermissions"));
        assertEquals("none", editors.next("autn:permission").getTagValue("autn:memberpermissions"));
        String sportId = channels.getCategoryHierarchy(news, false).getSubCategories().isEmpty() ? null
            : ((Category) channels.getCategoryHierarchy(news, false).getSubCategories().get(0)).getUID();
        // Sport, created before any permission call, reports editors as its first role; editors
        // was set with "true", guests with "false".
        assertEquals("editors", channels.getCatPermissions(sportId, "admin").getTagValue("autn:role"));
        try
        {
            // An unknown category raises InvalidCategoryException even with null permission
            // arrays.
            channels.setCatPermission("999", "editors", null, null, "false", "admin");
            fail("permissions were set on an unknown category");
        }
        catch (InvalidCategoryException e)
        {
        }
    }

    @Test
    public void documentsAreClusteredAndMapped() throws Exception
    {
        index("a", "Apples", "Food", "apple pie apple tart");
        index("b", "More apples", "Food", "apple juice");
        // Only c carries an extra AUTHOR field; a and b share the term apple, which the results
        // below group together.
        index("c", "Pears", "Food", "pear salad", "AUTHOR=ann");
        ClusteringFunctionality clustering = idol.useClusteringFunctionality();
        Set snapshot = new HashSet(Arrays.asList(new ActionParameter("TargetJobname", "s1"),
            new ActionParameter("action", "ClusterSnapshot")));
        // Scheduling returns a ScheduledItem whose id is positive; the second job's id is reused
        // at 374 for deletion.
        ScheduledItem first = clustering.clusterSnapshot(snapshot);
        assertTrue(first.getId() > 0);
        ScheduledItem second = clustering.clusterCluster(new HashSet(Arrays.asList(new ActionParameter("SourceJobname", "s1"),
            new ActionParameter("TargetJobname", "c1"), new ActionParameter("NumClusters", 5))));
        List queue = clustering.clusterQueue(null);
        assertEquals(2, queue.size());
        // Both jobs sit in the queue in scheduling order, and the clustering job is still QUEUED.
        assertEquals(QueueItem.QUEUED, ((QueueItem) queue.get(1)).getStatus());
        // Job names appear as keys, split into snapshot jobs and cluster jobs.
        assertEquals(Arrays.asList("s1"), new ArrayList(clustering.clusterShowJobs(null).getSnapshots().keySet()));
        assertEquals(Arrays.asList("c1"), new ArrayList(clustering.clusterShowJobs(null).getClusters().keySet()));

        ClusterResults results = clustering.clusterResults(new HashSet(Arrays.asList(new ActionParameter("SourceJobname", "c1"))));
        // The two apple documents form one cluster titled "apple", and the pear document forms the
        // second.
        assertEquals(2, results.getTotalClusters());
        Cluster apples = (Cluster) results.getClusters().get(0);
        assertEquals("apple", apples.getTitle());
        assertEquals(2, apples.getNumDocs());
        ClusterDocument pear = (ClusterDocument) ((Cluster) results.getClusters().get(1)).getDocuments().get(0);
        assertEquals("c", pear.getReference());

        byte[] png = clustering.clusterServe2DMap(new HashSet(Arrays.asList(new ActionParameter("SourceJobname", "c1"))));
        // Bytes 1 to 3 of a PNG file always read "PNG" in ASCII; byte 0 is not a letter, which is
        // why the check starts at 1.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        try
        {
            clustering.clusterServe2DMap(new HashSet(Arrays.asList(new ActionParameter("SourceJobname", "none"))));
            fail("a map of a missing job was served");
        }
        catch (com.torbetia.aci.exceptions.AciException e)
        {
            // The error message names the missing job.
            assertTrue(e.getMessage().contains("none"));
        }
        // scheduleDelete returns the ids it removed, and only the snapshot job remains queued
        // afterwards.
        assertEquals(Arrays.asList(Integer.valueOf(second.getId())), clustering.scheduleDelete(new HashSet(Arrays.asList(
            new ActionParameter("ScheduleID", second.getId())))));
        assertEquals(1, clustering.clusterQueue(null).size());
    }
}
