/*
 * A checked SQLException subtype carrying only a message; it lies outside the AciException
 * hierarchy.
 */
package com.torbetia.aci.exceptions;

import java.sql.SQLException;

public class SQLReadWriteException extends SQLException {

    public SQLReadWriteException(String message) {
        super(message);
    }
}
