package com.torbetia.aci.transport;

import com.torbetia.aci.AciAction;
import com.torbetia.aci.AciConnectionDetails;

/**
 * Contract for sending an AciAction to an ACI server and returning the reply as text. Connection
 * details must be set before executing; the HttpClient implementation throws IllegalStateException
 * if they are missing.
 */
public interface AciTransport {

  /**
   * Returns the connection details that this transport will use when executing commands.
   * Instance returned should not be modified.
   *
   * @return An AciConnectionDetails object that details the
   *         location of the ACI server.
   * @see #setConnectionDetails(com.torbetia.aci.AciConnectionDetails)
   */
  AciConnectionDetails getConnectionDetails();

  /**
   * Sets the connection details that this transport will use when executing commands.
   *
   * @param connectionDetails
   *   The AciConnectionDetails that will be used for connecting to the ACI server.
   * @see #getConnectionDetails()
   */
  void setConnectionDetails(AciConnectionDetails connectionDetails);

  /**
   * This method is responsible for executing a AciAction and returning the result
   * to the user.
   *
   * @param aciAction
   *   The AciAction to execute
   * @return A String containing the response from the ACI server.  This text
   *         should be constructed using the appropriate character encoding.
   * @throws AciTransportException
   *   If any errors occur.
   */
  String executeAciAction(AciAction aciAction) throws AciTransportException;

}
