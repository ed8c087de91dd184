/*
 * Checks that BTEAEncrypt and BTEADecrypt round-trip text with CRLF line ends and non-ASCII
 * characters. The key is four longs plus a charset, given either as BTEAEncryptionDetails or as an
 * array. The second test checks that bad input and bad keys are refused.
 */
package com.torbetia.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class BTEATest
{
    @Test
    public void decryptWithSameKeysGivesTextBackOtherKeysDoNot() throws Exception
    {
        BTEAEncryptionDetails details = new BTEAEncryptionDetails(1L, 22L, 333L, 4444L, "UTF-8");
        String sText = "[Security]\r\n0=LDAP\r\nNumber=1\r\n\u00e9t\u00e9";
        String sEncrypted = BTEAEncrypt.encrypt(sText, details);
        assertNotEquals(sText, sEncrypted);
        assertEquals(sText, BTEADecrypt.decrypt(sEncrypted, details));
        // The array-and-charset form must decrypt to the same text as the details form.
        assertEquals(sText, BTEADecrypt.decrypt(sEncrypted, new long[] {1L, 22L, 333L, 4444L}, "UTF-8"));
        try
        {
            // Changing only the last key must raise EncryptionException rather than return wrong
            // text.
            BTEADecrypt.decrypt(sEncrypted, new BTEAEncryptionDetails(1L, 22L, 333L, 4445L, "UTF-8"));
            fail("other keys decrypted the text");
        }
        catch (EncryptionException e)
        {
        }
    }

    @Test
    public void badInputAndKeysAreRefused() throws Exception
    {
        assertEquals("", BTEAEncrypt.encrypt("", new long[4], "UTF-8"));
        try
        {
            // Text that is not Base64 is refused with EncryptionException.
            BTEADecrypt.decrypt("not*base64", new long[4], "UTF-8");
            fail();
        }
        catch (EncryptionException e)
        {
        }
        try
        {
            // A negative key is refused with IllegalArgumentException when the details are built.
            new BTEAEncryptionDetails(-1L, 0L, 0L, 0L, null);
            fail();
        }
        catch (IllegalArgumentException e)
        {
        }
    }
}
