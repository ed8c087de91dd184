package com.torbetia.encryption;

import com.torbetia.utilities.StringUtils;

/**
 * This class represents the default Connector BTEA encryption details.
 *
 * By default, a fixed set of keys and the ISO-8859-1 encoding are used.
 *
 */
public class BTEAEncryptionDetails implements EncryptionDetails, java.io.Serializable
{
    private static final long serialVersionUID = 4079150297413756532L;

    private boolean encrypting;
    private long[] encryptionKeys = new long[] {0L, 0L, 0L, 0L};
    private String encoding = "ISO-8859-1";

    public BTEAEncryptionDetails()
    {
    }

    /**
     * This constructor allows the user to override the default decryption
     * details if they have a custom OEM keypair.
     *
     * @param key1 Key 1 of 4
     * @param key2 Key 2 of 4
     * @param key3 Key 3 of 4
     * @param key4 Key 4 of 4
     * @param encoding The encoding of the text.  Defaults to ISO-8859-1
     */
    public BTEAEncryptionDetails( long key1, long key2, long key3, long key4, String encoding )
    {
        long[] keys = new long[]{ key1, key2, key3, key4 };
        checkKeys( keys );
        this.encryptionKeys = keys;

        if( StringUtils.strValid( encoding ) ) {
            this.encoding = encoding;
        }
    }

    /**
     * This constructor allows the user to override the default decryption
     * details if they have a custom OEM keypair.
     *
     * @param encryptedKeys Base 64 encoded, comma separated 4 keys encrypted
     *                      with the built-in key
     * @param encoding The encoding of the text.  Defaults to ISO-8859-1
     */
    public BTEAEncryptionDetails( String encryptedKeys, String encoding ) throws EncryptionException, java.io.UnsupportedEncodingException
    {
        // built-in key used to decrypt the key list
        final long[] autn_private_key = new long[]{ 0L,
                                                    0L,
                                                    0L,
                                                    0L
                                                };
        String[] keys = BTEADecrypt.decrypt( encryptedKeys, autn_private_key, "UTF-8" ).split( "," );

        if( keys.length != 4 ) {
            throw new IllegalArgumentException( "Wrong number of keys (" + keys.length + "), BTEA encryption requires exactly four keys." );
        }

        long[] oemKeys = new long[]{ StringUtils.atol( keys[0], -1 ),
                                     StringUtils.atol( keys[1], -1 ),
                                     StringUtils.atol( keys[2], -1 ),
                                     StringUtils.atol( keys[3], -1 )
                                     };
        checkKeys( oemKeys );
        this.encryptionKeys = oemKeys;

        if( StringUtils.strValid( encoding ) ) {
            this.encoding = encoding;
        }
    }

    private void checkKeys(long[] keys) {
        for (int ii = 0; ii < keys.length; ii++) {
            long key = keys[ii];

            if (key < 0 || key > BTEABase.U32_MAX) {
                throw new IllegalArgumentException("Bad key detected (" + key + "), all keys must be between 0 and 0x100000000");
            }
        }
    }

    public void setEncrypting( boolean bEncrypt )
    {
        this.encrypting = bEncrypt;
    }

    public boolean isEncrypting()
    {
        return this.encrypting;
    }

    public void setEncryptionKeys( long key1, long key2, long key3, long key4 )
    {
        long[] keys = new long[]{ key1, key2, key3, key4 };
        checkKeys( keys );
        encryptionKeys = keys;
    }

    public long[] getEncryptionKeys()
    {
        return new long[]{ encryptionKeys[0], encryptionKeys[1], encryptionKeys[2], encryptionKeys[3] };
    }

    public void setEncoding( String encoding )
    {
        if( StringUtils.strValid( encoding ) ) {
            this.encoding = encoding;
        }
    }

    public String getEncoding()
    {
        return this.encoding;
    }

}
