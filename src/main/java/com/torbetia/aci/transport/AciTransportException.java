package com.torbetia.aci.transport;

/**
 * Checked exception for every transport failure. The factory wraps class-loading errors in it, and
 * the HttpClient transport wraps HttpException and IOException, keeping the original as the cause.
 */
public class AciTransportException extends Exception {

  /**
   * Creates new <code>AciTransportException</code> without detail message.
   */
  public AciTransportException() {}

  /**
   * Constructs an <code>AciTransportException</code> with the specified detail message.
   *
   * @param msg the detail message.
   */
  public AciTransportException(final String msg) {
    super(msg);
  }

  /**
   * Construct an <code>AciTransportException</code> with the specified detail message
   * and nested exception.
   *
   * @param msg the detail message
   * @param nestedEx the nested exception
   */
  public AciTransportException(final String msg, final Throwable nestedEx) {
    super(msg, nestedEx);
  }

  /**
   * Construct an <code>AciTransportException</code> with the specified nested exception
   * and a null detail message.
   *
   * @param nestedEx the nested exception
   */
  public AciTransportException(final Throwable nestedEx) {
    super(nestedEx);
  }

}
