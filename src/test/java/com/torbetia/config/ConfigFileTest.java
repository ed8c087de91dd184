/*
 * Checks ConfigFile and XML2ConfigParser. One test parses INI-style text, adds an encrypted value,
 * writes the result to a temporary file and reads it back through typed getters with defaults. The
 * other turns an XML reply of sections and stats into sections and keys.
 */
package com.torbetia.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigFileTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writtenFileReadsBackWithTypesAndEncryptedValues() throws Exception
    {
        ConfigFile config = new ConfigFile();
        // Port2 holds text, so readInt later falls back to its default of 7.
        config.parse("[Server]\nHost=example\nPort=9000\nRatio=0.5\nSecure=TRUE\nPort2=nine\n");
        config.setEncryptedString("Server", "Password", "s3cret pass");
        String sPath = new File(folder.getRoot(), "test.cfg").getPath();
        // writeTo is expected to return 0 when the file is written.
        assertEquals(0, config.writeTo(sPath, "UTF-8"));

        ConfigFile read = new ConfigFile(sPath);
        // Section and key names are matched without regard to case.
        assertEquals("example", read.readString("server", "HOST"));
        assertEquals(9000, read.readInt("Server", "Port", 1));
        assertEquals(7, read.readInt("Server", "Port2", 7));
        assertEquals(7L, read.readLong("Server", "Missing", 7L));
        assertEquals(0.5, read.readDouble("Server", "Ratio", 0), 0.0);
        assertEquals(true, read.readBoolean("Server", "Secure", false));
        // The stored value is not the plain text; only readEncryptedString gives the plain text
        // back.
        assertNotEquals("s3cret pass", read.readString("Server", "Password"));
        assertEquals("s3cret pass", read.readEncryptedString("Server", "Password"));
    }

    @Test
    public void xmlStatsBecomeSectionsAndKeys()
    {
        // Both autn:section blocks and autn:stat elements become sections; each stat is grouped by
        // its autnid. The &amp; in a key value should come back unescaped.
        String sXML = "<?xml version=\"1.0\"?><autnresponse><responsedata>"
            + "<autn:section><autn:sectionname>Paths</autn:sectionname>"
            + "<autn:key><autn:keyname>Home</autn:keyname><autn:keyvalue>/opt/a &amp; b</autn:keyvalue></autn:key>"
            + "<autn:key><autn:keyname>Proxy</autn:keyname><autn:keyvalue></autn:keyvalue></autn:key>"
            + "</autn:section>"
            + "<autn:stat autnid=\"Cpu\" name=\"load\" value=\"3\"/><autn:stat autnid=\"Cpu\" name=\"cores\" value=\"2\"/>"
            + "<autn:stat autnid=\"Disk\" name=\"free\" value=\"10\"/>"
            + "</responsedata></autnresponse>";
        XML2ConfigParser parser = new XML2ConfigParser(sXML);
        parser.parse();
        ConfigFile config = parser.getConfigFile();
        assertEquals("/opt/a & b", config.readString("Paths", "Home"));
        // An empty keyvalue still defines the key, so the empty string wins over the default.
        assertEquals("", config.readString("Paths", "Proxy", "unset"));
        assertEquals(3, config.readInt("Cpu", "load"));
        assertEquals(2, config.readInt("Cpu", "cores"));
        assertEquals(10, config.readInt("Disk", "free"));
    }
}
