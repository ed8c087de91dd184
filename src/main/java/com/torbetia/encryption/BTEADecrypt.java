package com.torbetia.encryption;

import com.torbetia.utilities.Base64;
import com.torbetia.utilities.StringUtils;

/**
 * BTEADecrypt: This class builds on BTEABase and provides a method for doing a
 * basic BTEA decrypt.
 */
public class BTEADecrypt extends BTEABase
{
    /**
     * encryptBTeaBinaryBufferDecrypt: Does a binary buffer BTEA decrypt
     * 
     * @param abBuffer
     *            The buffer to be decrypted.
     * @param alKey
     *            The 4 long keys to use in the decrypt
     * @return ENCRYPT_SUCCESS on success, ENCRYPT_ERRORBADPARAMETER on failure.
     */
    private static int encryptBTeaBinaryBufferDecrypt( byte[] abBuffer, long[]
        alKey)
    {
        if( abBuffer.length < 4 || abBuffer.length % 4 != 0 )
        {
            return ENCRYPT_ERRORBADPARAMETER;
        }

        long delta = 0x9e3779b9L;
        int  q = 6 + 208/abBuffer.length;
        long sum;
        sum = q * delta;

        // Check the keys
        int p;
        for( p = 0; p < 4; p++ )
        {
            if( alKey[p] < 0 || alKey[p] > U32_MAX )
            {
                return( ENCRYPT_ERRORBADPARAMETER );
            }
        }

        while (sum != 0)
        {
            long e = ((sum >> 2) & 3);

            long z = 0;
            for( p = abBuffer.length - 4; p >= 0; p -= 4 )
            {                
                int r = (p > 0 ? p-4 : abBuffer.length - 4 );
                z = ((BVALID(abBuffer[r+3]) << 24) |
                     (BVALID(abBuffer[r+2]) << 16) |
                     (BVALID(abBuffer[r+1]) <<  8) |
                     (BVALID(abBuffer[r+0]) ));

                long lTemp = (((z << 4) ^ ( z >> 5 )));
                if( lTemp >= U32_MAX )
                {
                    lTemp = lTemp%U32_MAX;
                }

                lTemp += z;

                if( lTemp >= U32_MAX )
                {
                    lTemp -= U32_MAX; 
                }

                long lTemp2 = alKey[(int)((p >> 2 & 3) ^ e)] + sum;
                if( lTemp2 >= U32_MAX  )
                {
                    lTemp2 -= U32_MAX;
                }

                long lBufferEntry = ((BVALID(abBuffer[p+3]) << 24) |
                                    (BVALID(abBuffer[p+2]) << 16) |
                                    (BVALID(abBuffer[p+1]) <<  8) |
                                    (BVALID(abBuffer[p+0])) );

                if( (lTemp ^ lTemp2) > lBufferEntry )
                {
                    lBufferEntry += (U32_MAX - (lTemp ^ lTemp2));
                }
                else
                {
                    lBufferEntry -= (lTemp ^ lTemp2);
                }
                abBuffer[p+3] = (byte)(lBufferEntry >> 24);
                abBuffer[p+2] = (byte)((lBufferEntry >> 16) & 0xFF);
                abBuffer[p+1] = (byte)((lBufferEntry >> 8) & 0xFF);
                abBuffer[p+0] = (byte)(lBufferEntry & 0xFF);
            }
            
            if (delta > sum)
            {
                sum = sum + (U32_MAX - delta);
            }
            else
            {
                sum -= delta;
            }
        }

        return( ENCRYPT_SUCCESS );
    }

    /**
     * base64DecodeAndStripLength: Decodes a base64 string, and removes the
     * length prepended to the beginning of the binary array.
     * 
     * @param sToDecode
     *            The base64 encoded string.
     * @param sEncoding
     *            The encoding of the string being decoded.
     * @return The decoded, stripped binary array.
     * @exception java.io.UnsupportedEncodingException
     */
    private static byte[] base64DecodeAndStripLength( String sToDecode,
        String sEncoding )
        throws java.io.UnsupportedEncodingException, EncryptionException
    {
        byte[] abDecodedStrippedBytes = null;
        int nDecodedStrippedByteCnt = 0;

        byte[] abDecodedBytes = Base64.decode( sToDecode );

        if( abDecodedBytes != null )
        {
            // check for and remove length
            String sDecodedString = new String( abDecodedBytes, sEncoding );
            byte[] toRemove;
            String sDecodedStrippedByteCnt;
            int nLengthSeparatorIdx = sDecodedString
                .indexOf( ENCRYPT_LENGTH_SEPARATOR );
            if( nLengthSeparatorIdx != -1 )
            {
                sDecodedStrippedByteCnt = sDecodedString.substring( 0, nLengthSeparatorIdx);
                nDecodedStrippedByteCnt = StringUtils.atoi(sDecodedStrippedByteCnt, -1);
                toRemove = new StringBuffer().append( sDecodedStrippedByteCnt ).append(
                    ENCRYPT_LENGTH_SEPARATOR ).toString().getBytes( sEncoding );
                abDecodedStrippedBytes = new byte[abDecodedBytes.length -
                                                  toRemove.length];
                System.arraycopy( abDecodedBytes, toRemove.length,
                    abDecodedStrippedBytes, 0, abDecodedStrippedBytes.length );
            }
        }
        if (abDecodedStrippedBytes != null && abDecodedStrippedBytes.length == nDecodedStrippedByteCnt )
        {
            return( abDecodedStrippedBytes );
        }

        // Length prefix missing or not matching the data
        throw new EncryptionException( "Failed to Base64 decode string." );
    }

    /**
     * decryptStringAndStripPrepend: BTEA decrypts a binary array, and strips the
     * "AUTN:" prefix from the binary array
     * 
     * @param abToDecrypt
     *            The binary array to be decrypted
     * @param alKeys
     *            The keys to use in the BTEA decryption
     * @param sEncoding
     *            The encoding of the string to be decrypted
     * @return The decrypted, stripped binary array.
     * @exception java.io.UnsupportedEncodingException
     */
    private static byte[] decryptStringAndStripPrepend( byte[] abToDecrypt,
        long[] alKeys, String sEncoding )
        throws java.io.UnsupportedEncodingException, EncryptionException
    {
        byte[] abDecryptedStrippedBytes = null;

        if( abToDecrypt != null )
        {
            byte[] abDecryptedBytesWithPrepend = null;
            String sDecryptedStringWithPrepend;

            if( encryptBTeaBinaryBufferDecrypt( abToDecrypt, alKeys) == ENCRYPT_SUCCESS )
            {
                abDecryptedBytesWithPrepend = abToDecrypt;
            }
            else
            {
                throw new EncryptionException(
                    "Failed to decrypt encrypted string." );
            }

            sDecryptedStringWithPrepend = new String(
                abDecryptedBytesWithPrepend, sEncoding );

            byte[] prependedAutnToRemove = ENCRYPT_PREPEND.getBytes( sEncoding );
            if( sDecryptedStringWithPrepend.startsWith(ENCRYPT_PREPEND) )
            {
                abDecryptedStrippedBytes = new byte[
                    abDecryptedBytesWithPrepend.length -
                    prependedAutnToRemove.length];
                System.arraycopy( abDecryptedBytesWithPrepend,
                    prependedAutnToRemove.length, abDecryptedStrippedBytes, 0,
                    abDecryptedStrippedBytes.length );
            }
            else
            {
                throw new EncryptionException(
                    "Failed to decrypt encrypted string" );
            }
        }

        return( abDecryptedStrippedBytes );
    }

    /**
     * Decrypts a BTEA encoded string using a set of encryption details
     *
     *
     * @param sToDecrypt        The encoded string to decrypt
     * @param decryptionDetails Encryption details that match the details used to
     *                          encrypt the string
     * @return                  The decrypted string
     * @throws java.io.UnsupportedEncodingException
     */
    public static String decrypt( String sToDecrypt, BTEAEncryptionDetails decryptionDetails )
            throws java.io.UnsupportedEncodingException, EncryptionException
    {
        return decrypt( sToDecrypt, decryptionDetails.getEncryptionKeys(), decryptionDetails.getEncoding() );
    }

    /**
     * Decrypt with public decrypt keys, encoding.
     * 
     * @param sToDecrypt
     *            The string to be decrypted.
     * @param alKeys
     *            The keys to use in the decryption.
     * @param sEncoding
     *            The encoding of the string ot be decrypted.
     * @return The decrypted string.
     * @exception java.io.UnsupportedEncodingException
     */
    public static String decrypt( String sToDecrypt, long[] alKeys,
        String sEncoding )
        throws java.io.UnsupportedEncodingException, EncryptionException
    {
        String sDecryptedString = "";

        // Step 1. Check for empty strings.
        if( StringUtils.strValid( sToDecrypt ))
        {
            // Step 2. Base 64 decode, and remove prepended length
            byte[] abDecodedEncryptedCompressedString =
                base64DecodeAndStripLength( sToDecrypt, sEncoding);

            // Step 3. Decrypt, and remove the prepended "AUTN:" text
            byte[] abDecodedDecryptedCompressedString =
                decryptStringAndStripPrepend( abDecodedEncryptedCompressedString, alKeys, sEncoding );

            // Step 4. Decompress
            byte[] abDecodedDecryptedDecompressedString =
                inflate( abDecodedDecryptedCompressedString );

            // Convert back to string
            if( abDecodedDecryptedDecompressedString != null )
            {
                sDecryptedString = new String(
                    abDecodedDecryptedDecompressedString, sEncoding );
            }
        }
        return( sDecryptedString );
    }
};
