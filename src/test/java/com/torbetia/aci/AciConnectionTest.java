/*
 * Runs AciConnection against a StandInServer started before each test and stopped after. The tests
 * check GET and POST execution with reply parsing and SecurityInfo, parameter encoding as received
 * by a capturing JDK HttpServer, the exception for a port with no listener, and caching in the
 * shared AciCache, including invalidation and per-server keys.
 */
package com.torbetia.aci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.torbetia.aci.businessobjects.SecurityType;
import com.torbetia.aci.exceptions.ServerNotAvailableException;
import com.torbetia.aci.services.IndexingService;
import com.torbetia.client.ActionCachingDetails;
import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

public class AciConnectionTest
{
    private StandInServer standIn;
    private AciConnection connection;

    @Before
    public void startStandIn() throws Exception
    {
        standIn = StandInServer.start(0);
        connection = new AciConnection();
        connection.setAciHost("localhost");
        connection.setAciPort(standIn.getPort());
        // setAciPort ignores negative values, so the connection keeps the server's port; the tests
        // depend on this.
        connection.setAciPort(-5);
    }

    @After
    public void stopStandIn()
    {
        // AciCache is one shared instance, so the caching time that the cache test raises is set
        // to zero after every test.
        AciCache.getInstance().setMaxCachingTime(0);
        standIn.stop();
    }

    private void index(String idx) throws Exception
    {
        // Indexes through its own IndexingService on the same host and port rather than through
        // the test's connection.
        new IndexingService("localhost", standIn.getPort()).dreAdd(idx, Arrays.asList());
    }

    private AciResponse query(String text) throws Exception
    {
        AciAction query = new AciAction("Query");
        query.setParameter(new ActionParameter("Text", text));
        return connection.aciActionExecute(query);
    }

    @Test
    public void actionsGoOutByPostAndGetAndRepliesAreParsed() throws Exception
    {
        index("#DREREFERENCE a\n#DRETITLE First\n#DREDBNAME News\n#DRECONTENT\nred apples\n#DREENDDOC\n"
            + "#DREREFERENCE b\n#DRETITLE Second\n#DREDBNAME News\n#DRECONTENT\nred roses\n#DREENDDOC\n#DREENDDATA\n");
        AciAction status = new AciAction("GetStatus");
        // Sent by GET; without this call an action goes by POST, as the encoding test shows.
        status.useGetHTTPMethod();
        assertEquals(String.valueOf(standIn.getPort()), connection.aciActionExecute(status).getTagValue("indexport"));

        AciAction query = new AciAction("Query");
        query.setParameter(new ActionParameter("Text", "red"));
        SecurityType ldap = new SecurityType("LDAP");
        ldap.setSecurityFieldValue("username", "bob");
        // aciActionExecute builds the SecurityInfo parameter from this before sending, which the
        // length check below relies on.
        query.addUserSecurityInfo(ldap);
        AciResponse reply = connection.aciActionExecute(query);
        assertTrue(reply.checkForSuccess());
        assertTrue(query.getParameterValue("SecurityInfo").length() > 0);
        AciResponse hit = reply.findFirstOccurrence("autn:hit");
        assertEquals("a", hit.getTagValue("autn:reference"));
        // next with a tag skips siblings of other names; the hits are expected in indexing order,
        // a then b.
        assertEquals("b", hit.next("autn:hit").getTagValue("autn:reference"));
    }

    @Test
    public void getAndPostEncodeInTheConnectionsCharacterEncoding() throws Exception
    {
        List<String> received = new ArrayList<String>();
        HttpServer capture = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        capture.createContext("/", exchange -> {
            // ISO-8859-1 maps each byte to one char, and the start-of-input delimiter reads the
            // whole stream as one token; an empty body leaves hasNext false.
            Scanner body = new Scanner(exchange.getRequestBody(), "ISO-8859-1").useDelimiter("\\A");
            // Records the raw query, a space and the body, so a POST, having no query, starts with
            // null.
            received.add(exchange.getRequestURI().getRawQuery() + " " + (body.hasNext() ? body.next() : ""));
            byte[] reply = "<autnresponse><response>SUCCESS</response></autnresponse>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        capture.start();
        try
        {
            connection.setAciPort(capture.getAddress().getPort());
            connection.setCharacterEncoding("ISO-8859-1");
            AciAction get = new AciAction("Query");
            get.setParameter(new ActionParameter("Text", "Zo\u00eb"));
            get.useGetHTTPMethod();
            connection.aciActionExecute(get);
            AciAction post = new AciAction("Query");
            post.setParameter(new ActionParameter("Text", "Zo\u00eb"));
            connection.aciActionExecute(post);
            // The character ë is the single byte EB in ISO-8859-1, so both requests carry Zo%EB:
            // in the URL for GET and in the body for POST.
            assertEquals(Arrays.asList("action=Query&Text=Zo%EB ", "null action=Query&Text=Zo%EB"), received);
        }
        finally
        {
            // Stopped in finally so the capture server is released even when an assertion fails.
            capture.stop(0);
        }
    }

    @Test
    public void unreachableServerGivesServerNotAvailable() throws Exception
    {
        ServerSocket socket = new ServerSocket(0);
        int freePort = socket.getLocalPort();
        // Closing the socket leaves the free port with nothing listening, so the connect fails.
        socket.close();
        connection.setAciPort(freePort);
        try
        {
            query("red");
            fail("no exception");
        }
        catch (ServerNotAvailableException e)
        {
            // The exception is built from the connection and reports its port as a string.
            assertEquals(String.valueOf(freePort), e.getPort());
        }
    }

    @Test
    public void cachedResultsLastUntilAnInvalidatingAction() throws Exception
    {
        AciCache cache = AciCache.getInstance();
        cache.setMaxCachingTime(60000);
        // As the assertions show, a Query result is then reused for the same Text and dropped by a
        // List action with the same Text.
        cache.setCachingDetailsForAction(new ActionCachingDetails("Query", Arrays.asList("List"), 60000, "Text"));
        AciResponse first = query("red");
        // The second call returns the very same cached object.
        assertSame(first, query("red"));
        assertTrue(first != query("blue"));

        AciAction otherList = new AciAction("List");
        otherList.setParameter(new ActionParameter("Text", "blue"));
        connection.aciActionExecute(otherList);
        // A List for other Text leaves the red result in place.
        assertSame(first, query("red"));

        AciAction list = new AciAction("List");
        list.setParameter(new ActionParameter("Text", "red"));
        connection.aciActionExecute(list);
        // A List for red drops the cached result, so the next query builds a new response.
        assertTrue(first != query("red"));

        AciConnection other = new AciConnection();
        other.setAciHost("127.0.0.1");
        other.setAciPort(standIn.getPort());
        AciAction query = new AciAction("Query");
        query.setParameter(new ActionParameter("Text", "red"));
        assertTrue(query("red") != other.aciActionExecute(query));
    }
}
