/*
 * Base class for the service tests. JUnit runs startStandIn before each test and stopStandIn after
 * it, so every test sees an empty StandInServer, with the idol field connected to its port. The
 * static helpers build ActionParameter lists and mutable lists and map a function over a list.
 * index writes a single document in the #DRE text format and adds it through idol, which is why it
 * is an instance method.
 */
package com.torbetia.aci.services;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;

import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.ActionParameter;

import standin.StandInServer;

/**
 * Starts the stand-in server on a free loopback port and points an IDOLService at it.
 */
public abstract class StandInTestCase
{
    protected StandInServer standIn;
    protected IDOLService idol;

    @Before
    public void startStandIn() throws Exception
    {
        standIn = StandInServer.start(0);
        idol = new IDOLService(details(standIn.getPort()));
    }

    @After
    public void stopStandIn()
    {
        standIn.stop();
    }

    /**
     * Only host and port are set; every other connection setting keeps its AciConnectionDetails
     * default.
     */
    protected static AciConnectionDetails details(int port)
    {
        AciConnectionDetails details = new AciConnectionDetails();
        details.setHost("localhost");
        details.setPort(port);
        return details;
    }

    /**
     * Arguments alternate name, value: params("a", "1", "b", "2") gives two ActionParameters. An
     * odd count throws ArrayIndexOutOfBoundsException on the last name, and no arguments gives an
     * empty list.
     */
    protected static ArrayList params(String... namesAndValues)
    {
        ArrayList params = new ArrayList();
        for (int i = 0; i < namesAndValues.length; i += 2)
        {
            params.add(new ActionParameter(namesAndValues[i], namesAndValues[i + 1]));
        }
        return params;
    }

    protected static ArrayList list(Object... items)
    {
        // Returns a resizable ArrayList copy, unlike the fixed-size view Arrays.asList gives.
        return new ArrayList(java.util.Arrays.asList(items));
    }

    /** Applies the function to each item, in order. */
    protected static List collect(List items, Function function)
    {
        List values = new ArrayList();
        for (Object item : items)
        {
            values.add(function.apply(item));
        }
        return values;
    }

    /** Indexes one document; fields are given as NAME=value. */
    protected long index(String reference, String title, String database, String content, String... fields) throws Exception
    {
        StringBuffer idx = new StringBuffer("#DREREFERENCE ").append(reference).append("\n#DRETITLE ").append(title)
            .append("\n#DREDBNAME ").append(database).append('\n');
        for (int i = 0; i < fields.length; i++)
        {
            // The limit of 2 lets a value itself contain '='. A field with no '=' at all throws
            // ArrayIndexOutOfBoundsException.
            String[] field = fields[i].split("=", 2);
            // The value is wrapped in double quotes. For example, "AUTHOR=ann" becomes #DREFIELD
            // AUTHOR="ann".
            idx.append("#DREFIELD ").append(field[0]).append("=\"").append(field[1]).append("\"\n");
        }
        idx.append("#DRECONTENT\n").append(content).append("\n#DREENDDOC\n");
        // Every document is indexed with LanguageType englishUTF8, and dreAdd's return value is
        // passed back.
        return idol.useIndexingFunctionality().dreAdd(idx.toString(), params("LanguageType", "englishUTF8"));
    }
}
