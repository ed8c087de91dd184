/*
 * Subclasses EventDrivenXMLParser with handlers that record each callback as a line of text, then
 * compares the recorded sequences. The cases cover declarations, empty tags, entities and broken
 * input.
 */
package com.torbetia.utilities;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

public class EventDrivenXMLParserTest
{
    private static List events(String sXML)
    {
        // The anonymous parser is built and parsed at once, so the list is complete when events
        // returns.
        final List events = new ArrayList();
        new EventDrivenXMLParser(sXML)
        {
            public void XMLElementHandler(String sTagName, Hashtable htAttributes)
            {
                events.add("xml " + sTagName + htAttributes);
            }

            public void startElementHandler(String sTagName, Hashtable htAttributes)
            {
                events.add("start " + sTagName + htAttributes);
            }

            public void endElementHandler(String sTagName)
            {
                events.add("end " + sTagName);
            }

            public void charDataHandler(String sCharData)
            {
                events.add("text " + sCharData);
            }
        }.parse();
        return events;
    }

    @Test
    public void reportsTagsTextAndUnescapedAttributes()
    {
        // The declaration goes to XMLElementHandler, and <b/> gives both a start and an end.
        // Entities are unescaped in attributes and text, and the text is trimmed.
        assertEquals(Arrays.asList("xml ?xml{version=1.0}", "start a{k=x & y}", "text 1 < 2", "start b{}", "end b",
                                   "end a"),
            events("<?xml version='1.0'?><a k=\"x &amp; y\"> 1 &lt; 2 <b/></a>"));
    }

    @Test
    public void dropsTrailingTextAndBadTags()
    {
        // An empty <> and text after the last tag are dropped. An unclosed attribute keeps the
        // attributes before it and ends the parse, and a tag cut off at the end gives nothing.
        assertEquals(Arrays.asList("start a{}", "end a"), events("<a><></a>tail"));
        assertEquals(Arrays.asList("start a{n=1}"), events("<a n=\"1\" m=\"2>"));
        assertEquals(Arrays.asList("start a{}", "end a"), events("<a></a><b"));
    }
}
