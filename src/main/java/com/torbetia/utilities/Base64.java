package com.torbetia.utilities;

/**
 * Base 64 encoding and decoding with the standard alphabet, handed on to java.util.Base64.
 */
public class Base64
{
    /**
     * Encodes the bytes with '=' padding; bBreakLines splits the output into MIME lines of 76.
     */
    public static String encodeBytes(byte[] abSource, boolean bBreakLines)
    {
        return bBreakLines ? java.util.Base64.getMimeEncoder().encodeToString(abSource)
                           : java.util.Base64.getEncoder().encodeToString(abSource);
    }

    /**
     * Decodes the string, or returns null when it is not valid Base 64.
     */
    public static byte[] decode(String s)
    {
        try
        {
            return java.util.Base64.getMimeDecoder().decode(s);
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }
}
