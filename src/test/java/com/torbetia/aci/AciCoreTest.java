/*
 * Checks the core ACI client types using only local objects. It covers how IDOLService copies
 * connection details per role, how AciAction encodes its URL and body, and how it builds the
 * encrypted SecurityInfo parameter. It also covers walking a parsed XML reply with AciResponse.
 * ActionParameter.setSeparator is static, so the separator set in one test remains for any later
 * code in the same JVM.
 */
package com.torbetia.aci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.junit.Test;
import org.xml.sax.InputSource;

import com.torbetia.aci.businessobjects.SecurityType;
import com.torbetia.aci.services.IDOLService;
import com.torbetia.encryption.BTEADecrypt;
import com.torbetia.encryption.BTEAEncryptionDetails;

public class AciCoreTest
{
    @Test
    public void idolServiceKeepsItsOwnCopyOfEachRolesDetails()
    {
        AciConnectionDetails details = new AciConnectionDetails();
        details.setHost("search.example");
        details.setPort(7000);
        IDOLService idol = new IDOLService(details);
        // Changing the caller's object after construction must not reach the service: the query
        // role still reports 7000 below, so the constructor keeps its own copy.
        details.setPort(1);
        AciConnectionDetails user = idol.getUserConnectionDetails();
        // The getter hands out a copy too, since the stored user host stays "search.example" after
        // this change.
        user.setHost("elsewhere");
        assertEquals(7000, idol.getQueryConnectionDetails().getPort());
        assertEquals("search.example", idol.getUserConnectionDetails().getHost());

        AciConnectionDetails category = new AciConnectionDetails();
        category.setPort(7002);
        idol.setCategoryConnectionDetails(category);
        // A null setter argument leaves the earlier category details (port 7002) in place and does
        // not disturb the query role.
        idol.setCategoryConnectionDetails(null);
        assertEquals(7002, idol.getCategoryConnectionDetails().getPort());
        assertEquals(7000, idol.getQueryConnectionDetails().getPort());
        assertTrue(idol.toString(), idol.toString().contains("http://search.example:7000"));
    }

    @Test
    public void actionBuildsUrlAndBodyAndReplacesParameters()
    {
        AciAction action = new AciAction("Query");
        action.setParameter(new ActionParameter("Text", "cat dog"));
        action.setParameter(new ActionParameter("MaxResults", 5));
        action.setParameter(new ActionParameter("Text", "a+b"));
        // By default the action is sent as POST: the URL holds only the action name, and the body
        // holds each parameter as "&name=value". Names are lower-cased, and the second Text
        // replaced the first rather than adding another. The "+" in "a+b" is percent-encoded as
        // %2B.
        assertEquals("/action=Query", action.getURL("utf-8"));
        assertEquals("&maxresults=5&text=a%2Bb", action.getHTTPBody("utf-8"));
        // After switching to GET, the same parameters move into the query string after
        // "/?action=Query" and the body becomes empty.
        action.useGetHTTPMethod();
        assertEquals("/?action=Query&maxresults=5&text=a%2Bb", action.getURL("utf-8"));
        assertEquals("", action.getHTTPBody("utf-8"));
        ActionParameter.setSeparator("+");
        // List values are joined with the separator. "My%20DB" passes through without being
        // encoded again, and toString keeps the name's case, unlike the body above.
        assertEquals("&DatabaseMatch=News+My%20DB", new ActionParameter("DatabaseMatch",
            java.util.Arrays.asList("News", "My%20DB")).toString());
    }

    @Test
    public void securityInfoIsEncryptedSecuritySection() throws Exception
    {
        AciAction action = new AciAction("Query");
        // With no security types added, the result is an empty string and no parameter is added.
        assertEquals("", action.buildSecurityInfoString(new BTEAEncryptionDetails()));
        assertTrue(action.getParameters().isEmpty());
        SecurityType ldap = new SecurityType("LDAP");
        ldap.setSecurityFieldValue("username", "bob");
        action.addUserSecurityInfo(ldap);
        BTEAEncryptionDetails keys = new BTEAEncryptionDetails(5L, 6L, 7L, 8L, "UTF-8");
        action.buildSecurityInfoString(keys);
        // Building twice still leaves a single SecurityInfo parameter, so a rebuild replaces the
        // value rather than appending.
        action.buildSecurityInfoString(keys);
        assertEquals(1, action.getParameters().size());
        String sPlain = BTEADecrypt.decrypt(action.getParameterValue("SecurityInfo"), keys);
        // The decrypted text is INI-style with CRLF line ends. A [Security] section lists each
        // type by index and gives Number as the count, and each type then gets its own section
        // holding its fields.
        assertTrue(sPlain, sPlain.startsWith("[Security]\r\n0=LDAP\r\nNumber=1\r\n"));
        assertTrue(sPlain, sPlain.contains("[LDAP]\r\nusername=bob\r\n"));
    }

    @Test
    public void parsedReplyIsNavigated()
    {
        AciResponse reply = AciConnection.parseResponseInputSource(new InputSource(new StringReader(
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><autnresponse><action>QUERY</action><response>SUCCESS</response>"
            + "<responsedata><autn:numhits>2</autn:numhits><autn:hit><autn:reference>r1</autn:reference>"
            + "<autn:weight unit=\"pc\">80</autn:weight></autn:hit><x>1</x><autn:hit><autn:reference>r2</autn:reference>"
            + "</autn:hit><autn:flag>TRUE</autn:flag></responsedata></autnresponse>")));
        assertTrue(reply.checkForSuccess());
        assertEquals("autnresponse", reply.getName());
        AciResponse data = reply.findFirstOccurrence("responsedata");
        // child() lands on autn:numhits, the first child, so one next() reaches the first hit.
        AciResponse first = data.child().next();
        assertEquals("autn:hit", first.getName());
        // An element that holds child elements has no value of its own.
        assertNull(first.getValue());
        assertEquals("r1", first.getTagValue("autn:reference"));
        assertEquals("pc", first.findFirstOccurrence("autn:weight").getAttribute("unit"));
        // The name match ignores case and skips the unrelated <x> sibling.
        AciResponse second = first.next("AUTN:HIT");
        assertEquals("r2", second.getTagValue("autn:reference"));
        assertEquals("r2", first.next().next().findFirstOccurrence("autn:reference").getValue());
        // The enclosed search looks only inside the second hit, but findFirstOccurrence also
        // reaches the later sibling autn:flag.
        assertNull(second.findFirstEnclosedOccurrence("autn:flag"));
        assertTrue(second.findFirstOccurrence("autn:flag") != null);
        // The typed overload parses "TRUE" as true, and a missing tag yields the given default.
        assertTrue(data.getTagValue("autn:flag", false));
        assertFalse(data.getTagValue("autn:missing", false));
        assertEquals("none", data.getTagValue("autn:missing", "none"));
    }
}
