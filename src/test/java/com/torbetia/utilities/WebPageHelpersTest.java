/*
 * Checks HTMLUtils form, colour and query-string helpers, BrowserSniffer and ResultEnumerator
 * paging. Each HttpServletRequest is a dynamic Proxy built from a parameter map, a User-Agent and
 * a character encoding. It answers getParameterNames, getParameter, getCharacterEncoding and the
 * User-Agent header from those values, and null for everything else.
 */
package com.torbetia.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class WebPageHelpersTest
{
    private static HttpServletRequest request(final Map params, final String sUserAgent, final String sEncoding)
    {
        return (HttpServletRequest) Proxy.newProxyInstance(WebPageHelpersTest.class.getClassLoader(),
            new Class[] {HttpServletRequest.class}, (proxy, method, args) -> {
                switch (method.getName())
                {
                    case "getParameterNames": return Collections.enumeration(params.keySet());
                    case "getParameter": return params.get(args[0]);
                    case "getCharacterEncoding": return sEncoding;
                    case "getHeader": return "User-Agent".equals(args[0]) ? sUserAgent : null;
                    // A method with a primitive return type would get null here, which the Proxy
                    // turns into a NullPointerException.
                    default: return null;
                }
            });
    }

    @Test
    public void formsColoursAndQueryStrings()
    {
        String sSelect = HTMLUtils.createSelect("db", new String[] {"NEWS_FEED", "Sport"}, "Sport", false);
        // Option labels are lower-cased with underscores as spaces, and the chosen option carries
        // whatever isSelected gives for a match.
        assertTrue(sSelect, sSelect.contains("<option value=\"NEWS_FEED\"  >news feed</option>"));
        assertTrue(sSelect, sSelect.contains("value=\"Sport\" " + HTMLUtils.isSelected("a", "a")));
        // true as the sixth argument is expected to add disabled to the select tag.
        assertTrue(HTMLUtils.createSelect("db", null, Arrays.asList("News"), "News", null, true, null)
            .startsWith("<select name=\"db\" disabled=\"disabled\">"));
        // Three boxes at two per row make two rows, and the function supplies each label.
        String sBoxes = HTMLUtils.createCheckboxs("c", new String[] {"x", "y", "z"}, new boolean[] {true, false, true}, 2,
            s -> "label-" + s);
        assertEquals(2, sBoxes.split("<tr>").length - 1);
        assertTrue(sBoxes, sBoxes.contains("value=\"x\" checked=\"checked\" />label-x"));
        assertTrue(HTMLUtils.createCapitalisedCheckboxs("c", new String[] {"rED"}, new boolean[] {false}, 1).contains("Red"));
        // Each channel is multiplied by the factor and truncated: FF × 0.5 = 127.5 gives 7f and 14
        // × 0.5 gives 0a. With factor 3, 128 × 3 is capped at ff.
        assertEquals("#7f0a00", HTMLUtils.colorDarkener("#FF1400", 0.5));
        assertEquals("#ffffff", HTMLUtils.colorDarkener("#808080", 3));

        // A LinkedHashMap keeps the parameter order, so the query strings can be compared exactly.
        Map params = new LinkedHashMap();
        params.put("q", "a b");
        params.put("userpassword", "x");
        params.put("confirmPassword", "x");
        params.put("Page", "2");
        params.put("sort", "date");
        HttpServletRequest req = request(params, null, "UTF-8");
        // Both password parameters are left out. true gives a leading ? and false a leading &. The
        // strip list removes Page regardless of case.
        assertEquals("?q=a+b&Page=2&sort=date", HTMLUtils.requestToQueryString(req, true));
        assertEquals("&q=a+b&sort=date", HTMLUtils.requestToQueryStringAndStrip(req, false, new String[] {"page"}));
        params.put("q", "caf\u00e9");
        HttpServletRequest plainGet = request(params, null, null);
        // With no request encoding, é comes out as the single byte %E9, as in ISO-8859-1, rather
        // than as UTF-8.
        assertEquals("?q=caf%E9&Page=2&sort=date", HTMLUtils.requestToQueryString(plainGet, true));
        assertEquals("&q=caf%E9&sort=date", HTMLUtils.requestToQueryStringAndStrip(plainGet, false, new String[] {"page"}));
    }

    @Test
    public void browserSnifferReadsVersions() throws Exception
    {
        // The IE version comes from the MSIE token and the Mozilla compatibility from the leading
        // Mozilla/4.0.
        BrowserSniffer ie = new BrowserSniffer(request(Collections.emptyMap(), "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT)", "UTF-8"));
        ie.sniff();
        assertTrue(ie.isBrowserIE());
        assertEquals(6.0f, ie.getIEVersion(), 0.0f);
        assertEquals(4.0f, ie.getMozillaCompatibility(), 0.0f);
        BrowserSniffer other = new BrowserSniffer("Mozilla/5.0 (X11; Linux)");
        other.sniff();
        assertFalse(other.isBrowserIE());
        assertEquals(5.0f, other.getMozillaCompatibility(), 0.0f);
        // A user agent with nothing after the version still yields 5.0.
        BrowserSniffer bare = new BrowserSniffer("Mozilla/5.0");
        bare.sniff();
        assertEquals(5.0f, bare.getMozillaCompatibility(), 0.0f);
    }

    @Test
    public void resultEnumeratorPagesThroughResults()
    {
        // 25 results, 10 per page, with up to 5 page links.
        ResultEnumerator pages = new ResultEnumerator(25, 10, 5);
        pages.setHref("search?q=x");
        // The range counts from 1, and the last page is cut to the total, giving 21 - 25.
        assertEquals("Results 1 - 10 of 25.", pages.getInfo());
        String sFirst = pages.toString();
        assertFalse(sFirst, sFirst.contains("button=previous"));
        // Link starts count from 1: page 2 starts at 11, and the start is appended to the href
        // with a trailing #.
        assertTrue(sFirst, sFirst.contains("href=\"search?q=x&start=11#\">2</a>"));
        // 25 results make three pages, so the third call stays on page 3 rather than going past
        // the end.
        pages.goToNextPage();
        pages.goToNextPage();
        pages.goToNextPage();
        assertEquals("Results 21 - 25 of 25.", pages.getInfo());
        // The previous button links to the start of page 2.
        assertTrue(pages.toString().contains("start=11&button=previous"));

        // 100 results make ten pages, shown three links at a time.
        ResultEnumerator blocks = new ResultEnumerator(100, 10, 3);
        for (int i = 0; i < 3; i++)
        {
            blocks.goToNextPage();
        }
        String sBlock = blocks.toString();
        // After three moves the current page is 4, shown as plain text; the block runs from 4 to
        // 6, with no link to 7.
        assertTrue(sBlock, sBlock.contains(">4&nbsp;|&nbsp;</font>") && sBlock.contains(">6</a>") && !sBlock.contains(">7</a>"));
        blocks.goToPreviousPage();
        sBlock = blocks.toString();
        // One step back to page 3 shows the block 1 to 3, so the blocks are fixed groups of three
        // rather than a window around the current page.
        assertTrue(sBlock, sBlock.contains(">1</a>") && sBlock.contains(">3&nbsp;|&nbsp;</font>") && !sBlock.contains(">4</a>"));
        // No results gives no output.
        assertEquals("", new ResultEnumerator(0, 10, 5).toString());
    }
}
