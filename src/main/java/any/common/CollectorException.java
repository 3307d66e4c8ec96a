/*
 * Turns a collector failure into the Message array the host expects back: an exception built here
 * reports its own text, while createErrorMessagesFromException reports any other exception by its
 * class name only.
 */
package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

/**
 * A failure that ends a collector's run, returned to the host as error messages.
 */
public class CollectorException extends LocalizedException {

  /**
   * An exception with its message.
   */
  public CollectorException(String message) {
    super(message, null);
  }

  /**
   * The collector's error message for this exception.
   */
  public Message[] getErrorMessages(CollectorV2 collector) {
    return new Message[] { collector.errorMessage(this) };
  }

  /**
   * An error message naming the collector and the exception that it did not handle.
   */
  public static Message[] createErrorMessagesFromException(CollectorV2 collector, Exception e) {
    // The method is always named as executeV2(), and the exception appears only by class, not by
    // its message; the three array entries fill {0}, {1} and {2} in order, ending e.g. "...not
    // handled: java.lang.NullPointerException.".
    return new Message[] { collector.errorMessage("HCVHC0000E", "com.ibm.jac.msg.CollectorMessages",
        "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.",
        new Object[] { collector.getClass().getName(), "executeV2()", e.getClass().getName() }) };
  }
}
