package com.torbetia.encryption;

import com.torbetia.utilities.Base64;
import com.torbetia.utilities.StringUtils;

/**
 * BTEAEncrypt: This class builds on BTEABase and provides a method for doing a
 * basic BTEA encrypt.
 */
public class BTEAEncrypt extends BTEABase
{
    /**
     * Encrypts with the keys and encoding inside the provided
     * BTEAEncryptionDetails object
     *
     * @param sToEncrypt
     * @param encryptionDetails A populated BTEAEncryptionDetails object
     * @return encrypted string
     * @throws java.io.UnsupportedEncodingException
     * @throws com.torbetia.encryption.EncryptionException
     */
    public static String encrypt( String sToEncrypt, BTEAEncryptionDetails encryptionDetails )
            throws java.io.UnsupportedEncodingException, EncryptionException
    {
        return encrypt( sToEncrypt, encryptionDetails.getEncryptionKeys(), encryptionDetails.getEncoding() );
    }

    /**
     * encryptBTeaBinaryBufferEncrypt: Does a binary buffer BTEA encrypt
     * 
     * @param abBuffer
     *            The buffer to be encrypted
     * @param alKey
     *            The 4 long keys to use for the encryption
     * @return ENCRYPT_SUCCESS on success, ENCRYPT_ERRORBADPARAMETER on failure
     * 
     */
    private static int encryptBTeaBinaryBufferEncrypt( byte[] abBuffer, long[] alKey )
    {
        long delta = 0x9e3779b9L;
        long z = 0;
        int p;
        int  q = 6 + 208/abBuffer.length;
        long sum = 0;

        if( abBuffer.length < 4 || ( abBuffer.length % 4 != 0  && abBuffer.length < 8) )
        {
            return( ENCRYPT_ERRORBADPARAMETER );
        }

        // Check for out of range keys
        for( p = 0; p < 4; p++ )
        {
            if( alKey[p] < 0 || alKey[p] > U32_MAX )
            {
                return( ENCRYPT_ERRORBADPARAMETER );
            }
        }

        p = abBuffer.length - 4;
        {
            z = ((BVALID(abBuffer[p+3]) << 24) 
                 | (BVALID(abBuffer[p+2]) << 16) 
                 | (BVALID(abBuffer[p+1]) <<  8) 
                 | (BVALID(abBuffer[p+0])) );
        }

        while (q-- > 0)
        {
            sum += delta;
            if( sum >= U32_MAX )
            {
                sum -= U32_MAX ;
            }
            
            long e = ((sum >> 2) & 3);

            for( p = 0; p < abBuffer.length; p+=4 )
            {
                long lTemp = ((((z << 4) ^ ( z >> 5 ))));
                if( lTemp >= U32_MAX )
                {
                    lTemp = lTemp % U32_MAX;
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

                lBufferEntry += (lTemp ^ lTemp2 );

                if( lBufferEntry >= U32_MAX )
                {
                    lBufferEntry -= U32_MAX;
                }

                abBuffer[p+3] = (byte)(lBufferEntry >> 24);
                abBuffer[p+2] = (byte)((lBufferEntry >> 16) & 0xFF);
                abBuffer[p+1] = (byte)((lBufferEntry >> 8 ) & 0xFF);
                abBuffer[p+0] = (byte)(lBufferEntry & 0xFF);
                
                z = lBufferEntry;
            }
        }

        return( ENCRYPT_SUCCESS );
    }

    /**
     * Encrypt with public encrypt keys.
     * 
     * @param sToEncrypt
     *            The string to be encrypted
     * @param alKeys
     *            The keys to use for the encryption
     * @param sEncoding
     *            The encoding of the string to be encrypted
     * @return sEncodedEncryptedString The base64 encoded, encrypted string
     * @exception java.io.UnsupportedEncodingException
     */
    public static String encrypt( String sToEncrypt,
        long[] alKeys, String sEncoding )
        throws java.io.UnsupportedEncodingException, EncryptionException
    {
        String sEncodedEncryptedString = "";

        // Check for empty strings
        if( StringUtils.strValid( sToEncrypt ))
        {
            // Convert to bytes
            byte[] abToEncrypt = sToEncrypt.getBytes( sEncoding);

            // Step 1: Compress the string
            byte[] abCompressedToEncrypt = deflate( abToEncrypt );

            // Step 2: Add the "AUTN:" prefix
            byte[] abAutnPrependedCompressedToEncrypt = null;
            if( abCompressedToEncrypt != null
                && abCompressedToEncrypt.length > 0)
            {
                byte[] abAutnPrepend = new String(ENCRYPT_PREPEND ).getBytes( sEncoding );
                abAutnPrependedCompressedToEncrypt = new byte[
                    abAutnPrepend.length + abCompressedToEncrypt.length ];
                System.arraycopy( abAutnPrepend, 0,
                    abAutnPrependedCompressedToEncrypt, 0,
                    abAutnPrepend.length );
                System.arraycopy( abCompressedToEncrypt, 0,
                    abAutnPrependedCompressedToEncrypt, abAutnPrepend.length,
                    abCompressedToEncrypt.length);
            }

            // Step 3: Make the string a multiple of 4
            byte[] abReadyToEncrypt = null;
            if( abAutnPrependedCompressedToEncrypt != null
                && abAutnPrependedCompressedToEncrypt.length > 0)
            {
                if( abAutnPrependedCompressedToEncrypt.length % 4 == 0 )
                {
                    abReadyToEncrypt = abAutnPrependedCompressedToEncrypt;
                }
                else
                {
                    int nNewLength = abAutnPrependedCompressedToEncrypt.length
                        + ( 4 - abAutnPrependedCompressedToEncrypt.length % 4 );
                    byte[] abTemp = new byte[nNewLength];
                    System.arraycopy( abAutnPrependedCompressedToEncrypt, 0,
                        abTemp, 0, abAutnPrependedCompressedToEncrypt.length );
                    abReadyToEncrypt = abTemp;
                }
            }

            // Encrypt
            byte[] abEncryptedString = null;
            if( abReadyToEncrypt != null )
            {

                if(  encryptBTeaBinaryBufferEncrypt( abReadyToEncrypt, alKeys ) == ENCRYPT_SUCCESS )
                {
                    abEncryptedString = abReadyToEncrypt;
                }
                else
                {
                    throw new EncryptionException( "Failed to encrypt string." );
                }
            }

            // Step 4: Prepend length
            byte[] abEncryptedStringWithLength = null;
            if( abEncryptedString != null )
            {
                String s = new StringBuffer().append(
                    abEncryptedString.length ).append(
                    ENCRYPT_LENGTH_SEPARATOR).toString();
                byte[] abPrepend = s.getBytes( sEncoding );
                abEncryptedStringWithLength = new byte[
                    abPrepend.length + abEncryptedString.length];
                System.arraycopy( abPrepend, 0,
                    abEncryptedStringWithLength, 0, abPrepend.length );
                System.arraycopy( abEncryptedString, 0,
                    abEncryptedStringWithLength, abPrepend.length,
                    abEncryptedString.length);
            }

            // Step 5: Base 64 encode
            if( abEncryptedStringWithLength != null )
            {
                sEncodedEncryptedString = Base64.encodeBytes(abEncryptedStringWithLength, false);
            }
        }

        return( sEncodedEncryptedString );
    }

};
