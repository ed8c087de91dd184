package com.torbetia.utilities;

import com.torbetia.encryption.BTEADecrypt;
import com.torbetia.encryption.BTEAEncrypt;
import com.torbetia.encryption.BTEAEncryptionDetails;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Static string helpers used throughout the library.
 */
public class StringUtils
{
    /**
     * Returns true if the string is not null and holds more than white space.
     */
    public static boolean strValid(String s)
    {
        return (s != null) && (s.trim().length() > 0);
    }

    /**
     * Returns true if the string is not null and not of zero length.
     */
    public static boolean isNotEmpty(String s)
    {
        return (s != null) && (s.length() > 0);
    }

    /**
     * Parses an int, returning the default for missing or unparsable input.
     */
    public static int atoi(String s, int nDefault)
    {
        try
        {
            return Integer.parseInt(s.trim());
        }
        catch (RuntimeException e)
        {
            return nDefault;
        }
    }

    /**
     * Parses a long, returning the default for missing or unparsable input.
     */
    public static long atol(String s, long lDefault)
    {
        try
        {
            return Long.parseLong(s.trim());
        }
        catch (RuntimeException e)
        {
            return lDefault;
        }
    }

    /**
     * Parses a float, returning the default for missing or unparsable input.
     */
    public static float atof(String s, float fDefault)
    {
        try
        {
            return Float.parseFloat(s.trim());
        }
        catch (RuntimeException e)
        {
            return fDefault;
        }
    }

    /**
     * Parses a double, returning the default for missing or unparsable input.
     */
    public static double atod(String s, double dDefault)
    {
        try
        {
            return Double.parseDouble(s.trim());
        }
        catch (RuntimeException e)
        {
            return dDefault;
        }
    }

    /**
     * Parses "true" or "false" in any case, returning the default for anything else.
     */
    public static boolean atob(String s, boolean bDefault)
    {
        if (s != null && s.trim().equalsIgnoreCase("true"))
        {
            return true;
        }
        if (s != null && s.trim().equalsIgnoreCase("false"))
        {
            return false;
        }
        return bDefault;
    }

    /**
     * Joins the elements of the collection with the separator.
     */
    public static String combine(Collection values, String sSeparator)
    {
        StringBuffer sbRet = new StringBuffer();
        Iterator it = values.iterator();
        while (it.hasNext())
        {
            sbRet.append(it.next());
            if (it.hasNext())
            {
                sbRet.append(sSeparator);
            }
        }
        return sbRet.toString();
    }

    /**
     * Joins the elements of the array with the separator.
     */
    public static String combine(String[] asValues, String sSeparator)
    {
        return combine(java.util.Arrays.asList(asValues), sSeparator);
    }

    /**
     * Replaces every occurrence of sFind in s with sReplace.
     */
    public static String stringReplace(String s, String sFind, String sReplace)
    {
        StringBuffer sbRet = new StringBuffer();
        int nStart = 0;
        int nFound;
        while ((nFound = s.indexOf(sFind, nStart)) != -1)
        {
            sbRet.append(s.substring(nStart, nFound)).append(sReplace);
            nStart = nFound + sFind.length();
        }
        return sbRet.append(s.substring(nStart)).toString();
    }

    /**
     * Escapes the five characters that XML reserves.
     */
    public static String XMLEscape(String s)
    {
        if (s == null)
        {
            return null;
        }
        StringBuffer sbRet = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&': sbRet.append("&amp;"); break;
                case '<': sbRet.append("&lt;"); break;
                case '>': sbRet.append("&gt;"); break;
                case '"': sbRet.append("&quot;"); break;
                case '\'': sbRet.append("&apos;"); break;
                default: sbRet.append(c);
            }
        }
        return sbRet.toString();
    }

    /**
     * Turns the five XML entities and numeric character references back into characters.
     */
    public static String XMLUnescape(String s)
    {
        if (s == null || s.indexOf('&') == -1)
        {
            return s;
        }
        StringBuffer sbRet = new StringBuffer();
        int i = 0;
        while (i < s.length())
        {
            char c = s.charAt(i);
            int nEnd = (c == '&') ? s.indexOf(';', i) : -1;
            if (c != '&' || nEnd == -1)
            {
                sbRet.append(c);
                i++;
                continue;
            }
            String sEntity = s.substring(i + 1, nEnd);
            String sChar = null;
            if (sEntity.equals("amp")) sChar = "&";
            else if (sEntity.equals("lt")) sChar = "<";
            else if (sEntity.equals("gt")) sChar = ">";
            else if (sEntity.equals("quot")) sChar = "\"";
            else if (sEntity.equals("apos")) sChar = "'";
            else if (sEntity.startsWith("#"))
            {
                boolean bHex = sEntity.startsWith("#x") || sEntity.startsWith("#X");
                try
                {
                    sChar = new String(Character.toChars(Integer.parseInt(sEntity.substring(bHex ? 2 : 1), bHex ? 16 : 10)));
                }
                catch (RuntimeException e)
                {
                    sChar = null;
                }
            }
            if (sChar == null)
            {
                sbRet.append(c);
                i++;
            }
            else
            {
                sbRet.append(sChar);
                i = nEnd + 1;
            }
        }
        return sbRet.toString();
    }

    /**
     * Left-pads the string with zeros to the given width.
     */
    public static String padWithZeros(String s, int nWidth)
    {
        StringBuffer sbRet = new StringBuffer(s);
        while (sbRet.length() < nWidth)
        {
            sbRet.insert(0, '0');
        }
        return sbRet.toString();
    }

    /**
     * Upper-cases the first character and lower-cases the rest.
     */
    public static String toSentenceCase(String s)
    {
        if (!isNotEmpty(s))
        {
            return s;
        }
        return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }

    /**
     * Copies a Vector of Strings into an array.
     */
    public static String[] vectorToStringArray(Vector v)
    {
        String[] asRet = new String[v.size()];
        v.copyInto(asRet);
        return asRet;
    }

    /**
     * Returns the index of s in the array, or -1 when it is absent.
     */
    public static int isStringInStringArray(String[] asArray, String s, boolean bCaseSensitive)
    {
        for (int i = 0; asArray != null && i < asArray.length; i++)
        {
            if (bCaseSensitive ? asArray[i].equals(s) : asArray[i].equalsIgnoreCase(s))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches s against a pattern in which '*' stands for any run of characters and '?' for
     * any one character.
     */
    public static boolean wildcardStringEquals(String sPattern, String s, boolean bCaseSensitive)
    {
        if (!bCaseSensitive)
        {
            sPattern = sPattern.toLowerCase();
            s = s.toLowerCase();
        }
        return wildcardMatch(sPattern, 0, s, 0);
    }

    private static boolean wildcardMatch(String sPattern, int p, String s, int i)
    {
        if (p == sPattern.length())
        {
            return i == s.length();
        }
        char c = sPattern.charAt(p);
        if (c == '*')
        {
            for (int k = i; k <= s.length(); k++)
            {
                if (wildcardMatch(sPattern, p + 1, s, k))
                {
                    return true;
                }
            }
            return false;
        }
        return i < s.length() && (c == '?' || c == s.charAt(i)) && wildcardMatch(sPattern, p + 1, s, i + 1);
    }

    /**
     * Encrypts a value with the default BTEA details, for ConfigSection.setEncryptedString.
     */
    public static String encryptString(String s)
    {
        try
        {
            return BTEAEncrypt.encrypt(s, new BTEAEncryptionDetails());
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Decrypts a value written by encryptString.
     */
    public static String decryptString(String s)
    {
        try
        {
            return BTEADecrypt.decrypt(s, new BTEAEncryptionDetails());
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
