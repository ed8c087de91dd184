/*
 * A checked exception, so callers must catch or declare it; each constructor hands its message and
 * cause unchanged to Exception.
 */
package com.torbetia.utilities;

import java.io.Serializable;

public class AciURLCodecException extends Exception implements Serializable {

    /**
     * Fixes the class version that Java serialization checks.
     */
    private static final long serialVersionUID = 1L;

    public AciURLCodecException() {
        super();
    }

    public AciURLCodecException(String msg) {
        super(msg);
    }

    public AciURLCodecException(Throwable cause) {
        super(cause);
    }

    public AciURLCodecException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
