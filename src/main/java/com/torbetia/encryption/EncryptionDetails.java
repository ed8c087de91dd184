package com.torbetia.encryption;

/**
 * The encryption settings of a connection; BTEAEncryptionDetails is the one implementation.
 */
public interface EncryptionDetails
{
    boolean isEncrypting();
}
