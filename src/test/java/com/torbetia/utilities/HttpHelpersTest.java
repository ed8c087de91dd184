/*
 * Checks HTTPUtils encoding and fetching and the raw AutnHttpURLConnection classes. They run
 * against a JDK HttpServer on a loopback port that echoes each request's method, target and body.
 * @Before starts the server and records its base address; @After stops it with no delay.
 */
package com.torbetia.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class HttpHelpersTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String base;

    /** Echoes the request method, target and body. */
    @Before
    public void startEchoServer() throws Exception
    {
        // Port 0 takes any free port; the real one is read back from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = read(exchange.getRequestBody());
            // The echo is the method, a space, the request URI, a newline and the body, so each
            // test can see exactly what was sent.
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + new String(body, "UTF-8")).getBytes("UTF-8");
            // A fixed length is given, so the reply is not chunked and a raw reader finds the
            // plain bytes after the headers.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopEchoServer()
    {
        server.stop(0);
    }

    private static byte[] read(InputStream in) throws java.io.IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads one byte at a time until -1, which is enough for the small echoes here.
        for (int n = in.read(); n != -1; n = in.read())
        {
            out.write(n);
        }
        return out.toByteArray();
    }

    @Test
    public void encodeDecodeAndFetch() throws Exception
    {
        // Space becomes %20 rather than +, while + and the two UTF-8 bytes of é are
        // percent-encoded.
        assertEquals("a%20b%2Bc%C3%A9", HTTPUtils.URLEncode("a b+c\u00e9", "UTF-8"));
        assertEquals("a b+c\u00e9", HTTPUtils.URLDecode("a%20b%2Bc%C3%A9", "UTF-8"));
        // Decoding also turns + into a space.
        assertEquals("a b", HTTPUtils.URLDecode("a+b", "UTF-8"));
        // An unknown charset gives null rather than an exception.
        assertEquals(null, HTTPUtils.URLEncode("x", "no-such-charset"));
        // The echo ends in a newline that the expected text lacks, so getURLContents is expected
        // to drop line ends.
        assertEquals("GET /page?x=1", HTTPUtils.getURLContents(base + "/page?x=1"));
        // Nothing listens on port 1, so a failed fetch is expected to give the empty string.
        assertEquals("", HTTPUtils.getURLContents("http://127.0.0.1:1/"));
    }

    @Test
    public void rawConnectionPostsBodyAndReadsReply() throws Exception
    {
        AutnHttpURLConnection conn = new AutnHttpURLConnection(base + "/action=Query");
        // A lower-case method name is accepted, and the echo shows it sent as POST.
        conn.setRequestMethod("post");
        conn.setBody("&text=cat");
        conn.setTimeout(5000);
        conn.sendRequest();
        // Headers are skipped before the stream is read, so the text read is the echoed body
        // alone.
        conn.skipResponseHeaders();
        String sReply = new String(read(conn.getInputStream()), "UTF-8");
        conn.disconnect();
        assertEquals("POST /action=Query\n&text=cat", sReply);
        assertEquals(200, conn.getResponseCode());
        assertEquals("OK", conn.getResponseMessage());
        // toString is expected to give the request text, including a Host header taken from the
        // URL.
        assertTrue(new AutnHttpURLConnection("http://example.org/x").toString().contains("\r\nHost: example.org\r\n"));
        AutnHttpURLConnection latin = new AutnHttpURLConnection(base + "/x");
        latin.setRequestMethod("POST");
        latin.setBody("caf\u00e9");
        // é is one byte in ISO-8859-1 and two in UTF-8, so Content-Length 4 shows that the body
        // uses the first charset.
        latin.setEncoding("ISO-8859-1", "UTF-8");
        assertTrue(latin.toString().contains("Content-Length: 4\r\n"));
        try
        {
            // .invalid names never resolve, so connect must let UnknownHostException through.
            new AutnHttpURLConnection("http://no-such-host.invalid/").connect();
            fail("an unknown host connected");
        }
        catch (java.net.UnknownHostException e)
        {
        }
    }

    @Test
    public void binaryConnectionInsertsFilesAtTheirOffsets() throws Exception
    {
        File file = folder.newFile("upload.txt");
        FileUtils.writeStringToFile("FILE", file.getPath(), true);
        ByteArrayBuffer body = new ByteArrayBuffer("head|tail", 16, "UTF-8");
        // The file is inserted at byte offset 5, right after head|, so the body sent reads
        // head|FILEtail.
        AutnHttpURLConnectionBinary conn = new AutnHttpURLConnectionBinary(base + "/up",
            Arrays.asList(new Integer[] {Integer.valueOf(5)}), Arrays.asList(new String[] {file.getPath()}));
        conn.setRequestMethod("POST");
        conn.setBody(body);
        // The length must count the 4 file bytes as well as the 9 bytes of the buffer.
        conn.setContentLength(body.length() + 4);
        conn.connect();
        conn.skipResponseHeaders();
        String sReply = new String(read(conn.getInputStream()), "UTF-8");
        conn.disconnect();
        // The echo starts with the method and target, so only its end is checked.
        assertTrue(sReply, sReply.endsWith("head|FILEtail"));
    }
}
