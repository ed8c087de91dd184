package com.torbetia.utilities;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Convenience class for carrying out file operations.
 */
public class FileUtils
{
    /**
     * This method will do a FileOutputStream.write to copy a file
     * in its entirety.
     *
     * @param in  The input file to copy.
     * @param out The output file to hold the copy.
     *
     * @throws IOException In case the copy fails.
     */
    public static void copyFile( File in, File out )
            throws IOException
    {
        // Copies in 1 KB chunks. The target is created or truncated.
        FileInputStream fis = new FileInputStream( in );
        try
        {
            FileOutputStream fos = new FileOutputStream( out );
            try
            {
                byte[] buf = new byte[1024];
                int i = 0;

                while ( (i = fis.read( buf )) != -1 )
                {
                    fos.write( buf, 0, i );
                }
            }
            finally
            {
                fos.close();
            }
        }
        finally
        {
            fis.close();
        }
    }


    /**
     * Method to remove a tree of subdirectories and files.
     *
     * @param fileIn File pointing to the tree to remove.
     */
    public static void removeWithRecurse( File fileIn )
    {
        // A missing root is a no-op.
        if ( fileIn.exists() )
        {
            removeWithRecurseInner( fileIn );
        }
    }

    private static void removeWithRecurseInner( File fileIn )
    {
        // Children are removed before their directory, because File.delete fails on a non-empty
        // directory. Delete results are ignored, so whatever cannot be removed is left in place
        // without notice.
        if ( fileIn.isDirectory() )
        {
            String[] saFileList = fileIn.list();

            for ( int i = 0; i < saFileList.length; i++ )
            {
                File fileTmp = new File( fileIn, saFileList[i] );
                removeWithRecurseInner( fileTmp );
            }
            fileIn.delete();
        }
        else
        {
            fileIn.delete();
        }
    }

    /**
     * A method to copy files from a directory structure rooted at the destination
     * directory.  If the destination directory must be created, it will be.  If
     * the destination directory is not actually a directory, nothing will be
     * copied.
     *
     * @param fileIn   File pointing to the tree to copy
     * @param fileDest File pointing to the write location to start the copy
     *            If it does not exist, it will be created.
     *
     * @throws IOException in case of failure of one of the copies (exceptions for
     * unsuccessful mkdirs are not thrown).
     */
    public static void copyWithRecurse( File fileIn, File fileDest )
            throws IOException
    {
        if ( !fileDest.isDirectory() )
        {
            // A failed mkdirs is not reported. The isDirectory check below then skips the copy.
            fileDest.mkdirs();
        }

        // The source itself is copied into fileDest, not just its contents: directory "a" copied
        // into "out" becomes "out/a/...".
        if ( ( fileIn.isFile() || fileIn.isDirectory() ) && fileDest.isDirectory() )
        {
            copyWithRecurseInner( fileIn, fileDest );
        }
    }

    // Helper method
    private static void copyWithRecurseInner( File fileIn, File fileDest )
            throws IOException
    {
        if ( fileIn.isDirectory() )
        {
            File fileTmpDest = new File( fileDest, fileIn.getName() );
            // The mkdir result is ignored. An existing directory is reused, and copyFile
            // overwrites files inside it.
            fileTmpDest.mkdir();

            fileTmpDest = new File( fileDest, fileIn.getName() );
            String[] saFileList = fileIn.list();

            for ( int i = 0; i < saFileList.length; i++ )
            {
                File fileTmp = new File( fileIn, saFileList[i] );
                copyWithRecurseInner( fileTmp, fileTmpDest );
            }
        }
        else
        {
            copyFile( fileIn, new File( fileDest, fileIn.getName() ) );
        }
        return;
    }

    /**
     * Corrects the file seperator to match the entries in java.io.File.
     *
     * @param sFile
     *
     * @return String with correct separators.
     */
    public static String correctSeparators( String sFile )
    {
        String sRet = sFile;

        // A null path gives an empty string, not null.
        if ( null == sFile )
        {
            sRet = "";
        }
        else
        {
            try
            {
                if ( !"/".equals( java.io.File.separator ) )
                {
                    sRet = StringUtils.stringReplace( sFile, "/", java.io.File.separator );
                }
                if ( !"\\".equals( java.io.File.separator ) )
                {
                    sRet = StringUtils.stringReplace( sFile, "\\", java.io.File.separator );
                }
            }
            // Swallow exceptions
            catch ( Exception e )
            {
            }
        }

        return sRet;
    }

    /**
     * Make sure that this file name is unique in the directory.
     *
     * @param sFullPath The full path to the file
     *
     * @return Path with decimal appended if file name has been used.
     */
    public static String ensureUniqueName( String sFullPath )
    {
        File fFile = null;
        int nToAdd = 0;
        String sRet = sFullPath;

        // The counter goes before the last dot of the file name. If "report.txt" exists,
        // "report0.txt" is tried next, then "report1.txt", until a name is free. A dot in a
        // folder name is no extension, so the counter then goes at the end.
        int nDotLoc = sFullPath.lastIndexOf( '.' );
        if ( nDotLoc < Math.max( sFullPath.lastIndexOf( '/' ), sFullPath.lastIndexOf( File.separatorChar ) ) )
            nDotLoc = -1;
        String sNoExt = null;
        String sExt = null;
        String sDot = null;

        if ( nDotLoc == -1 )
        {
            sExt = "";
            sNoExt = sFullPath;
            sDot = "";
        }
        else
        {
            sNoExt = sFullPath.substring( 0, nDotLoc );
            sExt = sFullPath.substring( nDotLoc + 1 );
            sDot = ".";
        }

        boolean bExists = false;

        do
        {
            fFile = new File( sRet );
            bExists = fFile.exists();

            if ( bExists )
            {
                sRet = new StringBuffer( sFullPath.length() + 2 ).append( sNoExt ).append( nToAdd++ ).append( sDot ).
                        append( sExt ).toString();
            }
        } while ( bExists );

        return sRet;
    }

    /**
     * Reads a file to a string, assuming it has the platform's default character
     * encoding
     *
     * @param sFileName The name of the file
     *
     * @return the contents of the file in a String
     */
    public static synchronized String readFileToString(String sFileName)
    {
        // A missing file, a bad encoding and an empty file all return "", so callers cannot tell
        // them apart.
        String sContent = "";

        try
        {
            sContent = readFileToString(sFileName, null);
        }
        catch (FileNotFoundException fnfe )
        {
            // Return empty content
        }
        catch ( UnsupportedEncodingException uee )
        {
            // Return empty content
        }
        return sContent;
    }

    /**
     * Read a file to a string of a particular encoding
     *
     * @param sFileName The name of the file
     * @param sEncoding the optional encoding of the file, if null uses the platform default
     *
     * @return the contents of the file in a String
     * @throws FileNotFoundException, UnsupportedEncodingException
     */
    public static synchronized String readFileToString(String sFileName, String sEncoding)
        throws FileNotFoundException, UnsupportedEncodingException
    {
        String sFileContents = "";

        try
        {
            BufferedInputStream xis = new BufferedInputStream(
                    new FileInputStream(
                            new File( sFileName) ) );

            ByteArrayBuffer bab = new ByteArrayBuffer(xis, 4096);
            if (StringUtils.strValid(sEncoding))
            {
                sFileContents = new String( bab.getBytes(), sEncoding);
            }
            else
            {
                // Without a usable encoding name the bytes are decoded with the platform default
                // charset.
                sFileContents = new String( bab.getBytes());
            }
        }
        catch( IOException ioe )
        {
            // Return empty content
        }
        return sFileContents;
    }

    /**
     * Reads a file to an array of bytes
     *
     * @param sFileName The name of the file
     *
     * @return the contents of the file as a byte array
     * @throws FileNotFoundException
     */
    public static synchronized byte[] readFileToBytes( String sFileName )
    throws FileNotFoundException
    {
        byte[] baFileContents = new byte[0];

        try
        {
            BufferedInputStream xis = new BufferedInputStream(
                    new FileInputStream(
                            new File( sFileName) ) );

            ByteArrayBuffer bab = new ByteArrayBuffer(xis, 4096);

            baFileContents = bab.getBytes();
        }
        catch( IOException ioe )
        {
            // Return empty content
        }
        return baFileContents;
    }


    /**
     * Copies line by line with the platform default charset. Every line, including the last, ends
     * with "\n", whatever terminator the input used. If the file exists and bDeleteIfExists is
     * false, the text is appended. Any failure returns false.
     */
    public static synchronized boolean writeInputStreamToFile( InputStream inputStream, String sFilename, boolean bDeleteIfExists ) {
        boolean bSuccess = false;
        try {
            File file = new File( sFilename );
            BufferedWriter bwriter = null;
            if( file.exists() ) {
                if( bDeleteIfExists ) {
                    // The delete result is ignored. Opening a FileWriter on the file truncates it
                    // anyway.
                    file.delete();
                    bwriter = new BufferedWriter( new FileWriter( file ) );
                } else {
                    bwriter = new BufferedWriter( new FileWriter( sFilename, true ) );
                }
            } else {
                bwriter = new BufferedWriter( new FileWriter( file ) );
            }
            BufferedReader breader = new BufferedReader( new InputStreamReader( inputStream ) );
            String sLine = breader.readLine();
            while( sLine != null ) {
                bwriter.write( new StringBuffer().append( sLine ).append( "\n" ).toString() );
                sLine = breader.readLine();
            }
            breader.close();
            bwriter.close();
            bSuccess = true;
        } catch( Exception e ) {
            // Report failure through the return value
        }
        return bSuccess;
    }

    /**
     * Writes a string to a file with the specified encoding
     *
     * @param sInput String
     * @param sFilename String
     * @param sEncoding File write encoding
     * @param bDeleteIfExists overwrite flag.
     * @return boolean true if file written
     */
    public static synchronized boolean writeStringToFile( String sInput, String sFilename, String sEncoding, boolean bDeleteIfExists )
    {
        boolean bRet = false;
        try
        {
            // The append flag is !bDeleteIfExists: false appends to an existing file and true
            // truncates it. An unknown encoding is an IOException, so it returns false.
            OutputStreamWriter osr = new OutputStreamWriter(new FileOutputStream( sFilename, !bDeleteIfExists), sEncoding );
            char[] charArray = sInput.toCharArray();
            osr.write(charArray);
            osr.close();
            bRet = true;
        }
        catch( IOException ioe )
        {
            // Report failure through the return value
        }
        return bRet;
    }

    /**
     * Writes a string to a file with the default encoding
     *
     * @param sInput
     * @param sFilename
     * @param bDeleteIfExists
     * @return boolean
     */
    public static synchronized boolean writeStringToFile( String sInput, String sFilename, boolean bDeleteIfExists ) {
        boolean bSuccess = false;
        try {
            File file = new File( sFilename );
            BufferedWriter bwriter = null;
            if( file.exists() ) {
                if( bDeleteIfExists ) {
                    file.delete();
                    bwriter = new BufferedWriter( new FileWriter( file ) );
                } else {
                    bwriter = new BufferedWriter( new FileWriter( sFilename, true ) );
                }
            } else {
                bwriter = new BufferedWriter( new FileWriter( file ) );
            }
            // Written with the platform default charset. On failure the error goes to standard
            // error and false is returned.
            bwriter.write( sInput );
            bwriter.close();
            bSuccess = true;
        } catch( Exception e ) {

            System.err.println("error writing string to file : " + e);
        }
        return bSuccess;
    }
}
