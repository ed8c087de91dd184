package com.torbetia.encryption;

/**
 * EncryptionException: Subclass of java.lang.Exception for encryption classes
 */
public class EncryptionException
    extends Exception
{    
    public EncryptionException()
    {
        super();
    }

    public EncryptionException( String str )
    {
        super( str );
    }
};
