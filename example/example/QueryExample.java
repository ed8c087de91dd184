/*
 * Reads a host and port from the command line, sends one index command carrying two documents
 * through IDOLService, then queries for a word both contain and prints each hit's reference and
 * title.
 */
package example;

import java.util.ArrayList;
import java.util.Iterator;

import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.businessobjects.ResultDocument;
import com.torbetia.aci.services.IDOLService;

/**
 * Indexes two documents and finds them again with a query. Arguments: host and port.
 */
public class QueryExample
{
    public static void main(String[] args) throws Exception
    {
        AciConnectionDetails details = new AciConnectionDetails();
        details.setHost(args[0]);
        // A missing argument or a non-numeric port fails here with a runtime exception before
        // anything is sent.
        details.setPort(Integer.parseInt(args[1]));
        IDOLService idol = new IDOLService(details);

        // Each document runs from its #DREREFERENCE line to #DREENDDOC, and both put the word
        // harbour in their content.
        idol.useIndexingFunctionality().dreAdd(
            "#DREREFERENCE example-1\n#DRETITLE Harbour news\n#DREDBNAME Example\n#DRECONTENT\nShips arrive at the harbour\n#DREENDDOC\n"
            + "#DREREFERENCE example-2\n#DRETITLE Harbour weather\n#DREDBNAME Example\n#DRECONTENT\nStorms close the harbour\n#DREENDDOC\n",
            new ArrayList());

        Iterator hits = idol.useConceptRetrievalFunctionality().doQuery("harbour", new ArrayList()).iterator();
        while (hits.hasNext())
        {
            // The iterator is raw, so each element is cast back to ResultDocument.
            ResultDocument hit = (ResultDocument) hits.next();
            System.out.println(hit.getDocReference() + "  " + hit.getTitle());
        }
    }
}
