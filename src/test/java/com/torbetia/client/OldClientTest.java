/*
 * Exercises the old ACI client against a StandInServer. Before each test, three News documents are
 * indexed and a connection is built from the client factory. The tests send commands built by
 * command() and then walk, sort and slice the replies. Every test relies on the connection and
 * port set up in @Before. @After resets the caching time of the AciCache instance from
 * getInstance(), so caching switched on by one test does not carry into the next.
 */
package com.torbetia.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.torbetia.aci.services.IndexingService;

import standin.StandInServer;

public class OldClientTest
{
    private StandInServer standIn;
    private aciProcessor connection;
    private final client factory = new client();

    @Before
    public void startStandIn() throws Exception
    {
        standIn = StandInServer.start(0);
        // All three documents hold the word red, and only b and c hold fruit. Only a and c carry a
        // DREFIELD, which is why GetTagNames later expects exactly AUTHOR and RATING.
        new IndexingService("localhost", standIn.getPort()).dreAdd(
            "#DREREFERENCE a\n#DRETITLE Zebra\n#DREDBNAME News\n#DREFIELD AUTHOR=\"ann\"\n#DRECONTENT\nred stripes\n#DREENDDOC\n"
            + "#DREREFERENCE b\n#DRETITLE Apple\n#DREDBNAME News\n#DRECONTENT\nred fruit\n#DREENDDOC\n"
            + "#DREREFERENCE c\n#DRETITLE Mango\n#DREDBNAME News\n#DREFIELD RATING=\"2\"\n#DRECONTENT\nred fruit too\n#DREENDDOC\n",
            Arrays.asList());
        connection = factory.aciProcessorCreate(aciObject.ACI_CONNECTION);
        connection.paramSetString(aciObject.ACI_HOSTNAME, "localhost");
        connection.paramSetInt(aciObject.ACI_PORTNUMBER, standIn.getPort());
        connection.setTimeout(5000);
    }

    @After
    public void stopStandIn()
    {
        // The instance from getInstance() is shared across tests, so its caching time goes back to
        // 0 before the server stops.
        AciCache.getInstance().setMaxCachingTime(0);
        standIn.stop();
    }

    /**
     * Sets the action name, then GET or POST from bPost, then reads the varargs two at a time as
     * name and value. An odd count throws ArrayIndexOutOfBoundsException on the last name.
     */
    private aciObject command(String action, boolean bPost, String... namesAndValues)
    {
        aciObject command = factory.aciObjectCreate(aciObject.ACI_COMMAND);
        command.paramSetString(aciObject.ACI_COM_COMMAND, action);
        command.paramSetBool(aciObject.ACI_COM_METHOD, bPost);
        for (int i = 0; i < namesAndValues.length; i += 2)
        {
            command.paramSetString(namesAndValues[i], namesAndValues[i + 1]);
        }
        return command;
    }

    private static String title(aciObject hit)
    {
        return hit.findFirstOccurrenceFromRoot("autn:title").paramGetString(aciObject.ACI_DATA_NODE_VALUE);
    }

    @Test
    public void commandsAreSentAndRepliesWalked()
    {
        assertTrue(connection.isAlive());
        // Text "red fruit" matches all three documents, so numhits is expected to be 3 even though
        // only two of them hold fruit.
        aciObject reply = connection.aciObjectExecute(command("Query", false, "Text", "red fruit", "MaxResults", "5"));
        assertTrue(reply.checkForSuccess());
        assertEquals("3", reply.findFirstOccurrence("autn:numhits").paramGetString(aciObject.ACI_DATA_NODE_VALUE));
        // Sorting the hits by title should give Apple, Mango, Zebra. The comparator receives plain
        // objects, hence the casts.
        aciObject sorted = aciProcessor.sort(reply, "autn:hit", (a, b) -> title((aciObject) a).compareTo(title((aciObject) b)));
        assertEquals("Apple", title(sorted));
        assertEquals("Mango", title(sorted.aciObjectNextEntry()));
        // The subset from entry 2 to 9 is expected to hold only Zebra. So entries count from 0,
        // and an end past the last hit is not an error.
        aciObject subset = aciProcessor.getEntrySubset(reply, "autn:hit", 2, 9);
        assertEquals("Zebra", title(subset));
        assertNull(subset.aciObjectNextEntry());

        // Sent as POST. The reply is cast to aciProcessor to reach responseToStringArray, so
        // aciObjectExecute is expected to return that type here.
        aciProcessor names = (aciProcessor) connection.aciObjectExecute(command("GetTagNames", true));
        assertEquals(Arrays.asList("AUTHOR", "RATING"), Arrays.asList(names.responseToStringArray("autn:name")));
        aciObject parent = factory.aciObjectCreate(aciObject.ACI_DATA);
        aciObject[] children = {factory.aciObjectCreate(aciObject.ACI_DATA), factory.aciObjectCreate(aciObject.ACI_DATA),
                                factory.aciObjectCreate(aciObject.ACI_DATA)};
        for (aciObject child : children)
        {
            parent.addObject(child);
        }
        // addObject appends, so two next-entry steps from the first child reach the third.
        assertSame(children[2], parent.aciObjectFirstEntry().aciObjectNextEntry().aciObjectNextEntry());
        // An unknown action gives a reply that is not a success and whose last error reads ERROR.
        aciObject unknown = connection.aciObjectExecute(command("NoSuchAction", false));
        assertTrue(!unknown.checkForSuccess());
        assertEquals("ERROR", unknown.getLastError());
    }

    @Test
    public void repeatedCommandsComeFromTheCache()
    {
        AciCache cache = AciCache.getInstance();
        cache.setMaxCachingTime(60000);
        // The array names actions whose use drops cached Query replies, as the List call below
        // shows.
        cache.setCachingDetailsForAction("Query", new String[] {"List"}, 60000, null);
        aciObject first = connection.aciObjectExecute(command("Query", false, "Text", "red"));
        // The identical command comes back as the very same object, taken from the cache.
        assertSame(first, connection.aciObjectExecute(command("Query", false, "Text", "red")));
        connection.aciObjectExecute(command("List", false));
        // After List the next Query is fetched again, so it returns a new object.
        assertTrue(first != connection.aciObjectExecute(command("Query", false, "Text", "red")));
        // With Query itself added to the clearing actions and Text as the last argument, a
        // repeated Text=fruit query is still expected to return the same object.
        cache.setCachingDetailsForAction("Query", new String[] {"List", "Query"}, 60000, "Text");
        aciObject fruit = connection.aciObjectExecute(command("Query", false, "Text", "fruit"));
        assertSame(fruit, connection.aciObjectExecute(command("Query", false, "Text", "fruit")));
    }
}
