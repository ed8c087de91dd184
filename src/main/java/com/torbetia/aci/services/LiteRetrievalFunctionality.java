/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package com.torbetia.aci.services;

public interface LiteRetrievalFunctionality {
}
