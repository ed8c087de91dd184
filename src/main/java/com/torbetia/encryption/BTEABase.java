package com.torbetia.encryption;

import com.torbetia.utilities.ByteArrayBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * BTEABase: Common helpers shared by the BTEA encryption and decryption
 * classes
 */
class BTEABase
{
    // Defines
    public static final int ENCRYPT_SUCCESS = 0;
    public static final int ENCRYPT_ERRORBADPARAMETER = -1;
    public static final int ENCRYPT_COMPRESSION_LEVEL = 9;
    protected static String ENCRYPT_PREPEND = "AUTN:";
    protected static String ENCRYPT_LENGTH_SEPARATOR = "|";
    protected static long U32_MAX  = 0xFFFFFFFFL + 1L;

    protected static final char[] hex = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * Returns the passed byte array in Hex format as a string
     */
    public static String binToHex( byte[] enc )throws ArrayIndexOutOfBoundsException
    {

        StringBuffer sbuff = new StringBuffer();

        for( int i = 0 ; i < enc.length ; i++ )
        {
            sbuff.append( byteToHexString( enc[i]) );
            sbuff.append(' ');
        }

        return sbuff.toString();

    }

    protected static String  byteToHexString( byte b )
    {

        int ln = ( b  & 0x0f );

        int un = ( b >>> 4 & 0x0f );

        StringBuffer sbRet = new StringBuffer( 2 );

        sbRet.append( hex[un]).append( hex[ln] );

        return sbRet.toString();
    }


    /**
     * BVALID: Convert a signed byte value to an unsigned long value
     *
     * @param b
     *            The byte to be converted
     * @return The unsigned value of the byte (0 to 255)
     */
    protected static long BVALID( byte b )
    {
        long returnValue = b;
        if( b<0 )
        {
            returnValue = 256 + b; 
        }
        return(returnValue);
    }

    /**
     * deflate: Deflates a byte array into a new byte array
     *
     * @param abInput
     *            The byte array to be deflated
     * @return Returns the deflated byte array
     */
    protected static byte[] deflate( byte[] abInput ) throws EncryptionException
    {
        byte[] abOutput = null;
        if( abInput != null )
        {
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            Deflater deflate = new Deflater();
            deflate.setLevel( ENCRYPT_COMPRESSION_LEVEL );
            OutputStream
                deflater = new DeflaterOutputStream( bas, deflate );
            try
            {
                // write input to deflater
                int i;
                for( i = 0; i < abInput.length; i++ )
                {
                    deflater.write( abInput[i] );
                }

                deflater.close();
                abOutput = bas.toByteArray();
                bas.close();
            }
            catch( IOException ioe )
            {
                throw new EncryptionException(
                    "Failed to ZIP compress string" );
            }
            finally
            {
                deflate.end();
            }
        }

        return( abOutput );
    }

    /**
     * inflate: Inflates a byte array that has been compressed using the deflate
     * method
     *
     * @param abInput
     *            The byte array to be inflated
     * @return Returns the inflated byte array
     */
    protected static byte[] inflate( byte[] abInput ) throws EncryptionException
    {
        byte[] abOutput = null;
        if( abInput != null )
        {
            ByteArrayInputStream bas = new ByteArrayInputStream( abInput );
            Inflater inflate = new Inflater();
            InputStream
                inflater = new InflaterInputStream( bas, inflate );
            ByteArrayBuffer bab = new ByteArrayBuffer();
            try
            {
                // read output from inflater
                int nRead;
                while( ( nRead = inflater.read() ) != -1 )
                    bab.append( (byte)nRead );
                inflater.close();
            }
            catch( IOException ioe )
            {
                throw new EncryptionException( "Failed to decompress ZIP compressed string" );
            }
            finally
            {
                inflate.end();
            }
            abOutput = bab.getBytes();
        }
        return( abOutput );
    }


};
