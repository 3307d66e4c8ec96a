/*
 * Stand-in of the collector host's API, which can't be had here.
 */
package com.ibm.jac;

/**
 * An exception whose message the host hands on as an error message (see
 * CollectorV2.errorMessage).
 */
public class LocalizedException extends Exception {

  /**
   * An exception with its message and the exception that caused it, or null.
   */
  public LocalizedException(String message, Throwable cause) {
    super(message, cause);
  }
}
