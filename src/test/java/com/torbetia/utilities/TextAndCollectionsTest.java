/*
 * Checks small helpers one edge case at a time: CSV splitting, name-value pairs, a
 * case-insensitive map, an insertion-ordered Hashtable, reference splitting and terms-and-weights
 * parsing. It also covers a growable byte buffer, tanh, and StringUtils parsing, joining, wildcard
 * matching and XML escaping.
 */
package com.torbetia.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.junit.Test;

public class TextAndCollectionsTest
{
    @Test
    public void helpersSplitMapAndOrder() throws Exception
    {
        // Five fields give three tokens: values are trimmed, and of the three empty or blank
        // fields only one comes back, as an empty string.
        assertEquals(Arrays.asList("a", "b c", ""), new CSVTokenizer(" a ,b c,, ,").asList());
        // The second argument sets the delimiter.
        assertEquals(2, new CSVTokenizer("x;y", ";").countTokens());

        NameValuePair pair = new NameValuePair("name", "");
        // A null name is ignored and the old name kept.
        pair.setName(null);
        assertEquals("name", pair.getName());
        assertEquals("", pair.getValue());

        NoCaseHashMap map = new NoCaseHashMap();
        map.put("Name", Integer.valueOf(1));
        // A key that differs only in case replaces the entry and returns the old value, leaving
        // one entry.
        assertEquals(Integer.valueOf(1), map.put("NAME", Integer.valueOf(2)));
        assertEquals(1, map.size());
        assertEquals(Integer.valueOf(2), map.get("name"));
        assertTrue(map.containsKey("nAmE"));
        // Lookups through the raw Map get(Object) are also case-insensitive.
        assertEquals(Integer.valueOf(2), ((java.util.Map) map).get((Object) "naME"));

        OrderedHashtable ordered = new OrderedHashtable();
        ordered.put("z", "1");
        ordered.put("a", "2");
        ordered.put("m", "3");
        // Putting an existing key keeps its first place, so z stays ahead of m.
        ordered.put("z", "4");
        ordered.remove("a");
        assertEquals(Arrays.asList("z", "m"), Collections.list(ordered.keys()));
        // After clear the key order starts over.
        ordered.clear();
        ordered.put("b", "5");
        assertEquals(Arrays.asList("b"), Collections.list(ordered.keys()));
        assertEquals(new ArrayList(Arrays.asList("p", "q")), ArrayUtils.arrayToArrayList(new String[] {"p", "q"}));

        CommunityInfoBreaker breaker = new CommunityInfoBreaker();
        // The first two slash-separated parts are the group and user; everything after them,
        // slashes included, is the agent.
        breaker.breakReference("g/u/a/b");
        assertEquals("g", breaker.getGroup());
        assertEquals("u", breaker.getUser());
        assertEquals("a/b", breaker.getAgent());

        // Only terms with a bracketed weight are kept. bird~ has no weight and junk follows a
        // space, so neither gives anything.
        TermsNWeights tnw = new TermsNWeights("cat~[40]+bird~+dog~[7] junk");
        assertEquals(Arrays.asList("cat", "dog"), tnw.getTerms());
        assertEquals(Arrays.asList(Integer.valueOf(40), Integer.valueOf(7)), tnw.getWeights());
        // A buffer started from an empty array still grows on append.
        ByteArrayBuffer empty = new ByteArrayBuffer(new byte[0]);
        empty.append((byte) 'x');
        assertEquals("x", new String(empty.getBytes(), "UTF-8"));
        assertEquals(0.7616, MathUtils.tanh(1), 0.0001);
        assertEquals(0.0, MathUtils.tanh(0), 0.0);
    }

    @Test
    public void stringUtilsParsesWithDefaults()
    {
        assertFalse(StringUtils.strValid(null));
        assertFalse(StringUtils.strValid(" \t"));
        assertTrue(StringUtils.strValid(" x"));
        assertTrue(StringUtils.isNotEmpty(" "));
        assertFalse(StringUtils.isNotEmpty(""));
        // Surrounding spaces are trimmed, but any other extra character gives the default, as does
        // null.
        assertEquals(12, StringUtils.atoi(" 12 ", -1));
        assertEquals(-1, StringUtils.atoi("12x", -1));
        assertEquals(-1, StringUtils.atoi(null, -1));
        // atol takes values beyond int range.
        assertEquals(5000000000L, StringUtils.atol("5000000000", 0));
        assertEquals(2.5f, StringUtils.atof("2.5", 0f), 0f);
        assertEquals(1.5, StringUtils.atod("bad", 1.5), 0);
        assertTrue(StringUtils.atob("TRUE", false));
        assertFalse(StringUtils.atob("false", true));
        // For text other than true or false, yes with a default of true is expected to give true.
        assertTrue(StringUtils.atob("yes", true));
    }

    @Test
    public void stringUtilsJoinsReplacesAndMatches()
    {
        assertEquals("a+b", StringUtils.combine(new ArrayList(Arrays.asList("a", "b")), "+"));
        assertEquals("", StringUtils.combine(new String[0], ","));
        assertEquals("x-y-z", StringUtils.stringReplace("x/y/z", "/", "-"));
        assertEquals("007", StringUtils.padWithZeros("7", 3));
        // A value longer than the width comes back unchanged.
        assertEquals("1234", StringUtils.padWithZeros("1234", 3));
        assertEquals("Hello", StringUtils.toSentenceCase("hELLO"));
        // Returns the index of the match or -1; the last argument turns on case matching.
        assertEquals(1, StringUtils.isStringInStringArray(new String[] {"a", "B"}, "b", false));
        assertEquals(-1, StringUtils.isStringInStringArray(new String[] {"a", "B"}, "b", true));
        // * matches any run and ? one character. Case is ignored unless the last argument is true.
        assertTrue(StringUtils.wildcardStringEquals("*.TX?", "notes.txt", false));
        assertFalse(StringUtils.wildcardStringEquals("*.TX?", "notes.txt", true));
        // The pattern must cover the whole text: a*b fails on acbd because the text goes on after
        // b.
        assertFalse(StringUtils.wildcardStringEquals("a*b", "acbd", false));
        Vector v = new Vector(Arrays.asList("p", "q"));
        assertEquals(Arrays.asList("p", "q"), Arrays.asList(StringUtils.vectorToStringArray(v)));
        String sRaw = "<a href=\"x\">Tom's & Jerry</a>";
        // All of < > " ' & are escaped, and unescaping restores the original.
        assertEquals("&lt;a href=&quot;x&quot;&gt;Tom&apos;s &amp; Jerry&lt;/a&gt;", StringUtils.XMLEscape(sRaw));
        assertEquals(sRaw, StringUtils.XMLUnescape(StringUtils.XMLEscape(sRaw)));
        // Decimal and hex character references are decoded; an unknown entity and a lone & are
        // left as they are.
        assertEquals("A\u00e9 & &bogus; &", StringUtils.XMLUnescape("&#65;&#xE9; &amp; &bogus; &"));
        assertEquals("v", StringUtils.decryptString(StringUtils.encryptString("v")));
    }
}
