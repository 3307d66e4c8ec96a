/*
 * Formats a collector's log lines and prints them, tagging each with a level and the owner's class
 * name, as in "INFO pkg.MyCollector: text". The four level methods all go through one private
 * writer, which picks its stream from the appendToStdout flag at each call, so setAppendToStdout
 * affects only lines written after it. The owner also feeds the two summary methods: its
 * parameters at entry and the result tables at exit.
 */
package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.Enumeration;

/**
 * Writes a collector's log lines, each with its level and the collector's class name: to
 * standard error, or to standard output once setAppendToStdout(true) is called.
 */
public class Logger {

  private final CollectorV2 owner;

  /**
   * False until set, so by default every line goes to standard error.
   */
  private boolean appendToStdout;

  /**
   * A logger for the given collector.
   */
  public Logger(CollectorV2 owner) {
    this.owner = owner;
  }

  /**
   * Sends every later line to standard output when true, to standard error when false.
   */
  public void setAppendToStdout(boolean appendToStdout) {
    this.appendToStdout = appendToStdout;
  }

  /**
   * Logs a debug line.
   */
  public void debug(String text) {
    log("DEBUG", text);
  }

  /**
   * Logs an info line.
   */
  public void info(String text) {
    log("INFO", text);
  }

  /**
   * Logs a warning line.
   */
  public void warn(String text) {
    log("WARN", text);
  }

  /**
   * Logs an error line.
   */
  public void error(String text) {
    log("ERROR", text);
  }

  /**
   * Logs the collector's class name, release and the values given for each of its parameters.
   */
  public void logCollectorEntryInformation() {
    StringBuffer text = new StringBuffer("Collector " + owner.getClass().getName() + ", release "
        + owner.getReleaseNumber() + ", parameters:");
    Enumeration names = owner.getParameters().elements();
    while (names.hasMoreElements()) {
      String name = (String) names.nextElement();
      // Each value list prints as a Vector prints, so one value shows as OWNER=[root] and none as
      // OWNER=[].
      text.append(" " + name + "=" + owner.getParameterValues(name));
    }
    info(text.toString());
  }

  /**
   * Logs the table name and row count, header row included, of each message.
   */
  public void logResultMessages(Message[] messages) {
    for (int i = 0; i < messages.length; i++) {
      // The count includes the column-name row, so a table with two findings logs 3 rows.
      info("Table " + messages[i].getTableName() + ": " + messages[i].getDataVector().size()
          + " rows");
    }
  }

  /**
   * Writes one line.
   */
  private void log(String level, String text) {
    (appendToStdout ? System.out : System.err).println(level + " " + owner.getClass().getName()
        + ": " + text);
  }
}
