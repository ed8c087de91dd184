package com.torbetia.utilities;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Utility class to provide general functionality in the
 * implementation of web based applications.
 */
public class HTTPUtils {
  // ------------------------------ Static methods for this class ------------------------------

  /**  Returns the URL Contents at a given URL
   *
   * @param spec - url spec
   * @return - contents
   */
  public static String getURLContents(String spec) {

    String result = "";
    String inputLine = "";
    StringBuffer contents = new StringBuffer();

    try {
      URL url = new URL(spec);
      HttpURLConnection uc = (HttpURLConnection)url.openConnection();

      if (uc == null)
        return contents.toString();


      InputStream in = uc.getInputStream();
      if (in == null)
        return contents.toString();

      BufferedReader dis = new BufferedReader(new InputStreamReader(in));

      // Lines are joined without their terminators, so a body of "a\nb" comes back as "ab".
      try {
        inputLine = dis.readLine();
        while (inputLine != null) {
          contents.append(inputLine);
          inputLine = dis.readLine();
        }
      } finally {
        dis.close();
      }
    }
    catch (Exception e) {
      // Any failure, including a malformed URL or an HTTP error status, yields whatever was read
      // so far, possibly an empty string.
      return contents.toString();

    }

    result = contents.toString();

    return result;
  }


  /**
   * Takes a String and translates to the url encoded format.
   *
   * @param  instr    instr
   * @param  charset  charset
   * @return          the String in URL Encoding, <code>null</code> in
   *      most error conditions and <code>null</code> if instr is <code>null</code>.
   */
  public static String URLEncode(String instr, String charset) {
    String urlencodekey = null;
    String encoded = null;

    // if null then do nothing
    if (instr == null)
      return null;

    if (!StringUtils.strValid(charset))
      charset = new OutputStreamWriter(new ByteArrayOutputStream()).getEncoding();

    try {
      urlencodekey = URLEncoder.encode(instr, charset);
      encoded = "";
      // URLEncoder writes a space as "+" and a literal plus as "%2B", so only spaces become "%20":
      // "a b+c" gives "a+b%2Bc", then "a%20b%2Bc".
      for (int t = 0; t < urlencodekey.length(); t++) {
        String c = urlencodekey.substring(t, t + 1);
        if (c.equals("+"))
          encoded += "%20";
        else
          encoded += c;
      }
    }
    catch (Exception e) {
      // An unsupported charset name ends up here and gives null.
      return null;
    }

    return encoded;
  }

  public static boolean charNeedsURLEncoding(char c) {
    // Letters, digits and "-", "_", "*", "." are the characters URLEncoder leaves as they are;
    // everything else, space included, needs encoding.
    if (c >= 0x41 && c <= 0x5a)
      return false;
    if (c >= 0x61 && c <= 0x7a)
      return false;
    if (c >= 0x30 && c <= 0x39)
      return false;
    if (c == 0x2d || c == 0x5f || c == 0x2a || c == 0x2e)
      return false;
    return true;
  }

  /**
   * Decodes the passed in string from it's url encoded format.
   *
   * @param  charset              charset
   * @param  s                    s
   * @return                      the String decoded
   * @exception  Exception
   */
  public static String URLDecode(String s, String charset)
      throws Exception {

    StringBuffer sb = new StringBuffer();
    boolean needToChange = false;
    int numChars = s.length();
    int i = 0;

    if (!StringUtils.strValid(charset)) {
      // fall back to the platform default encoding
      charset = System.getProperty("file.encoding");
    }

    while (i < numChars) {
      char c = s.charAt(i);
      switch (c) {
        case '+':
          sb.append(' ');
          i++;
          needToChange = true;
          break;
        case '%':
          /*
           * Starting with this instance of %, process all
           * consecutive substrings of the form %xy. Each
           * substring %xy will yield a byte. Convert all
           * consecutive  bytes obtained this way to whatever
           * character(s) they represent in the provided
           * encoding.
           */

          // (numChars-i)/3 is an upper bound for the number
          // of remaining bytes
          byte[] bytes = new byte[(numChars - i) / 3];
          int pos = 0;

          // Consecutive %xy escapes go into one byte array before conversion, so a character
          // spread over several bytes decodes whole. Each escape needs two more characters, and
          // non-hex digits make parseInt throw.
          while (((i + 2) < numChars) && (c == '%')) {
            bytes[pos++] = (byte) Integer.parseInt(s.substring(i + 1, i + 3), 16);
            i += 3;
            if (i < numChars)
              c = s.charAt(i);
          }

          // A trailing, incomplete byte encoding such as
          // "%x" will cause an exception to be thrown

          if ((i < numChars) && (c == '%'))
            throw new IllegalArgumentException("URLDecoder: Invalid encoded URL");

          sb.append(new String(bytes, 0, pos, charset));
          needToChange = true;
          break;
        default:
          sb.append(c);
          i++;
          break;
      }
    }

    // Input with no "+" or "%" is returned as the same String object.
    return (needToChange ? sb.toString() : s);
  }
}
