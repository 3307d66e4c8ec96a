/*
 * Adds to SystemException the SQLCODE and SQLSTATE read from the first DB2 message in the failed
 * command's output; either one is null when the output lacks it.
 */
package any.utils.DB2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A db2 command that failed, with the SQLCODE and SQLSTATE of the DB2 message it printed.
 */
public class DB2Exception extends SystemException {

  /**
   * A DB2 error message id, SQLnnnnN; its SQLCODE is -nnnn.
   */
  private static final Pattern SQL_CODE = Pattern.compile("SQL(\\d+)N");

  private static final Pattern SQL_STATE = Pattern.compile("SQLSTATE=(\\w+)");

  private final String sqlCode;

  private final String sqlState;

  /**
   * As SystemException, reading the SQLCODE and SQLSTATE from the output.
   */
  public DB2Exception(String command, String cmdOutput, int cmdReturnCode, Throwable rootCause) {
    super(command, cmdOutput, cmdReturnCode, rootCause);
    Matcher code = SQL_CODE.matcher(cmdOutput);
    // Only the first match counts; parseInt drops leading zeros, so SQL0298N gives "-298" and
    // SQL1032N gives "-1032".
    sqlCode = code.find() ? "-" + Integer.parseInt(code.group(1)) : null;
    Matcher state = SQL_STATE.matcher(cmdOutput);
    // \w+ stops at the first non-word character, so "SQLSTATE=57019  " gives "57019".
    sqlState = state.find() ? state.group(1) : null;
  }

  /**
   * The SQLCODE, as "-1013", or null when the output has no message id.
   */
  public String getSQLCode() {
    return sqlCode;
  }

  /**
   * The SQLSTATE, or null when the output has none.
   */
  public String getSQLState() {
    return sqlState;
  }
}
