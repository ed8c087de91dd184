package com.torbetia.aci.exceptions;

/**
 * An index command failed or its reply held no queue id.
 */
public class IndexingException extends AciException {

    public IndexingException(String sMessage) {
        super(sMessage);
    }

    public IndexingException(String sMessage, Throwable cause) {
        super(sMessage, cause);
    }
}
