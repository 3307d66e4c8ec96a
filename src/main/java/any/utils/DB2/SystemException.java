/*
 * Carries a failed shell command, its merged output and its exit code, and builds from them one
 * readable message for the host.
 */
package any.utils.DB2;

import com.ibm.jac.LocalizedException;

/**
 * A command that could not be started or that exited non-zero.
 */
public class SystemException extends LocalizedException {

  private final String command;

  private final String cmdOutput;

  private final int cmdReturnCode;

  /**
   * The command, its output, its exit code (-1 when it did not run) and the exception that kept
   * it from running, or null.
   */
  public SystemException(String command, String cmdOutput, int cmdReturnCode, Throwable rootCause) {
    // E.g. "The command db2ilist failed with exit code 1: db2ilist: no readable catalog...";
    // cmdOutput must not be null, and DB2Server.run passes at least "".
    super("The command " + command + " failed with exit code " + cmdReturnCode + ": "
        + cmdOutput.trim(), rootCause);
    this.command = command;
    // Stored untrimmed; only the message text is trimmed.
    this.cmdOutput = cmdOutput;
    this.cmdReturnCode = cmdReturnCode;
  }

  /**
   * The command that failed.
   */
  public String getCommand() {
    return command;
  }

  /**
   * What the command printed, standard output and error together.
   */
  public String getCmdOutput() {
    return cmdOutput;
  }

  /**
   * The command's exit code, -1 when it did not run.
   */
  public int getCmdReturnCode() {
    return cmdReturnCode;
  }

  /**
   * The exception that kept the command from running, or null.
   */
  public Throwable getRootCause() {
    return getCause();
  }
}
