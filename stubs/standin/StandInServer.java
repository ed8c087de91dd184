/*
 * Stand-in for the search and retrieval server and the user, category and distribution servers,
 * for tests and tries only: it is not the real server. It answers the ACI actions and index
 * commands that the library sends, on one loopback port, from what it was sent and keeps in memory.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The HTTP side: reads every request shape the clients send, hands index commands and ACI actions
 * to the search, user, category and distribution parts and writes the reply. Start it with {@code java standin.StandInServer <port> [repository,...]}.
 */
public class StandInServer
{
    private final HttpServer server;
    private final List<String> repositories;
    final SearchServer search;
    final UserServer users;
    final CategoryServer categories;
    final DishServer dish;

    /**
     * @param repositories the security repositories that users may hold fields for; LDAP when none are given
     */
    public StandInServer(int port, String... repositories) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.repositories = Arrays.asList(repositories.length == 0 ? new String[] {"LDAP"} : repositories);
        search = new SearchServer(this);
        users = new UserServer(this, this.repositories);
        categories = new CategoryServer(this);
        dish = new DishServer(this);
        server.createContext("/", this::handle);
    }

    public static StandInServer start(int port, String... repositories) throws IOException
    {
        StandInServer standIn = new StandInServer(port, repositories);
        standIn.server.start();
        return standIn;
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    /** The configured security repositories, which GetStatus lists. */
    List<String> securityTypes()
    {
        return repositories;
    }

    public static void main(String[] args) throws IOException
    {
        StandInServer standIn = start(Integer.parseInt(args[0]), (args.length > 1) ? args[1].split(",") : new String[0]);
        System.out.println("Stand-in server listening on loopback port " + standIn.getPort());
    }

    /** The charset that a request's Content-Type names, else UTF-8. */
    private static Charset charset(String contentType)
    {
        int at = (contentType == null) ? -1 : contentType.toLowerCase().indexOf("charset=");
        return (at < 0) ? StandardCharsets.UTF_8 : Charset.forName(contentType.substring(at + 8).trim());
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        Reply reply;
        try
        {
            reply = answer(exchange.getRequestURI().getRawPath(), exchange.getRequestURI().getRawQuery(),
                           new String(read(exchange.getRequestBody()), charset(exchange.getRequestHeaders().getFirst("Content-Type"))));
        }
        catch (RuntimeException e)
        {
            reply = Reply.xml(Reply.error("UNKNOWN", "Stand-in failure: " + e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(200, reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    /**
     * Works out what was asked: an index command (/DRE...), or an ACI action whose name and
     * parameters come from the path (/action=X&...), the query string and the body.
     */
    synchronized Reply answer(String path, String query, String body)
    {
        String target = path.startsWith("/") ? path.substring(1) : path;
        if (target.toUpperCase().startsWith("DRE"))
        {
            return Reply.text(search.indexCommand(target.toUpperCase(), Params.parseRaw(query), body));
        }
        Params params = new Params();
        params.addForm(target);
        params.addForm(query);
        params.addForm(body);
        String action = params.get("action", "").trim();
        if (action.length() == 0)
        {
            return Reply.xml(Reply.error("", "No action was given"));
        }
        Reply reply = search.action(action, params);
        if (reply == null && action.equalsIgnoreCase("ClusterServe2DMap"))
        {
            reply = categories.map(action, params);
        }
        for (Part part : new Part[] {users, categories, dish})
        {
            try
            {
                String data = (reply == null) ? part.answer(action.toLowerCase(Locale.ROOT), params) : null;
                reply = (data == null) ? reply : Reply.xml(Reply.success(action, data));
            }
            catch (Failure f)
            {
                reply = Reply.xml(Reply.error(action, f.getMessage()));
            }
        }
        return (reply != null) ? reply : Reply.xml(Reply.error(action, "Unknown action: " + action));
    }

    /** A server whose actions answer with the content of responsedata. */
    interface Part
    {
        /** The responsedata content, or null for an action this part does not know. */
        String answer(String action, Params params);
    }

    /** An error that becomes an error reply with this description. */
    static class Failure extends RuntimeException
    {
        Failure(String description)
        {
            super(description);
        }
    }

    private static byte[] read(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer))
        {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Decodes %xx escapes, and '+' as a space when bForm is set. The bytes are read as UTF-8, or
     * as ISO-8859-1 when they are not valid UTF-8.
     */
    static String decode(String s, boolean bForm)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '%' && isHex(s, i + 1) && isHex(s, i + 2))
            {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            }
            else if (c == '+' && bForm)
            {
                bytes.write(' ');
            }
            else
            {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                bytes.write(b, 0, b.length);
            }
        }
        try
        {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes.toByteArray())).toString();
        }
        catch (CharacterCodingException e)
        {
            return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    private static boolean isHex(String s, int i)
    {
        return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
    }

    /** A reply body and its content type. */
    static class Reply
    {
        final String contentType;
        final byte[] body;

        Reply(String contentType, byte[] body)
        {
            this.contentType = contentType;
            this.body = body;
        }

        static Reply xml(String xml)
        {
            return new Reply("text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(String text)
        {
            return new Reply("text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** The success envelope around the given responsedata content. */
        static String success(String action, String data)
        {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<autnresponse xmlns:autn=\"urn:x-standin:autn\"><action>"
                + escape(action.toUpperCase()) + "</action><response>SUCCESS</response><responsedata>" + data
                + "</responsedata></autnresponse>";
        }

        static String error(String action, String description)
        {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<autnresponse xmlns:autn=\"urn:x-standin:autn\"><action>"
                + escape(action.toUpperCase()) + "</action><response>ERROR</response><responsedata><error>"
                + "<errorid>1</errorid><errorstring>ERROR</errorstring><errordescription>" + escape(description)
                + "</errordescription></error></responsedata></autnresponse>";
        }

        /** One leaf element. */
        static String leaf(String tag, Object value)
        {
            return "<" + tag + ">" + escape(String.valueOf(value)) + "</" + tag + ">";
        }

        static String escape(String s)
        {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }
    }

    /** Request parameters in the order they came, looked up ignoring case; the last one wins. */
    static class Params
    {
        final List<String[]> pairs = new ArrayList<String[]>();

        /** Adds "a=1&b=2" pairs, form-decoded. */
        void addForm(String s)
        {
            if (s == null)
            {
                return;
            }
            for (String pair : s.split("&"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0)
                {
                    pairs.add(new String[] {decode(pair.substring(0, eq), true), decode(pair.substring(eq + 1), true)});
                }
            }
        }

        /** Keeps the values as they came, for index commands whose values are lists joined by '+'. */
        static Params parseRaw(String s)
        {
            Params params = new Params();
            if (s != null)
            {
                for (String pair : s.split("&"))
                {
                    int eq = pair.indexOf('=');
                    if (eq > 0)
                    {
                        params.pairs.add(new String[] {pair.substring(0, eq), pair.substring(eq + 1)});
                    }
                }
            }
            return params;
        }

        String get(String name, String def)
        {
            String value = def;
            for (String[] pair : pairs)
            {
                if (pair[0].trim().equalsIgnoreCase(name) && !pair[1].equals("null"))
                {
                    value = pair[1];
                }
            }
            return value;
        }

        String get(String name)
        {
            return get(name, null);
        }

        List<String> all(String name)
        {
            List<String> values = new ArrayList<String>();
            for (String[] pair : pairs)
            {
                if (pair[0].trim().equalsIgnoreCase(name))
                {
                    values.add(pair[1]);
                }
            }
            return values;
        }

        int getInt(String name, int def)
        {
            try
            {
                return Integer.parseInt(get(name, "").trim());
            }
            catch (NumberFormatException e)
            {
                return def;
            }
        }

        boolean getBool(String name, boolean def)
        {
            String value = get(name, "").trim();
            return value.length() == 0 ? def : value.equalsIgnoreCase("true");
        }
    }
}
