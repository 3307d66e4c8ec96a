/*
 * Stand-in of the collector host's API, which can't be had here: the base class of a collector,
 * with what collectors call and what the runner (RunCollector) needs to hand in parameter values.
 */
package com.ibm.jac;

import java.sql.JDBCType;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Base class of a collector: its definition, the parameter values the host set, and the host's
 * message, error and trace services.
 */
public abstract class CollectorV2 implements Collector {

  /**
   * Parameter name to the Vector of values the host set for it.
   */
  private final Hashtable parameterValues = new Hashtable();

  /**
   * The operating systems the collector runs on.
   */
  public abstract String[] getCompatibleOS();

  /**
   * The tables the collector returns.
   */
  public abstract CollectorTable[] getTables();

  /**
   * The collector's release number.
   */
  public abstract int getReleaseNumber();

  /**
   * The collector's description.
   */
  public abstract String getDescription();

  /**
   * The names of the collector's parameters.
   */
  public abstract Vector getParameters();

  /**
   * Runs the collector: one Message per table.
   */
  public abstract Message[] executeV2();

  /**
   * Adds a value that the host was given for the named parameter.
   */
  public void addParameterValue(String name, String value) {
    Vector values = (Vector) parameterValues.get(name);
    if (values == null) {
      values = new Vector();
      parameterValues.put(name, values);
    }
    values.addElement(value);
  }

  /**
   * A new Vector of the values set for the named parameter, empty when there are none.
   */
  public Vector getParameterValues(String name) {
    Vector values = (Vector) parameterValues.get(name);
    return values == null ? new Vector() : new Vector(values);
  }

  /**
   * Prints a warning line with a message that has no arguments.
   */
  public void logMessage(String id, String catalog, String defaultText) {
    logMessage(id, catalog, defaultText, null);
  }

  /**
   * Prints a warning line with the message id from the catalog, or defaultText, filled with args.
   */
  public void logMessage(String id, String catalog, String defaultText, Object[] args) {
    System.out.println("WARNING " + format(id, catalog, defaultText, args));
  }

  /**
   * An error message that carries the exception's message.
   */
  public Message errorMessage(LocalizedException e) {
    return errorMessage(e.getMessage());
  }

  /**
   * An error message that carries the message id from the catalog, or defaultText, filled with
   * args.
   */
  public Message errorMessage(String id, String catalog, String defaultText, Object[] args) {
    return errorMessage(format(id, catalog, defaultText, args));
  }

  /**
   * Prints a trace line for an exception caught in the owner's method.
   */
  public void stackTrace(Throwable e, Object owner, String method) {
    trace(owner, method, e.toString());
  }

  /**
   * Prints a trace line as the owner's method starts.
   */
  public void entry(Object owner, String method) {
    trace(owner, method, "entry");
  }

  /**
   * Prints a trace line as the owner's method ends.
   */
  public void exit(Object owner, String method) {
    trace(owner, method, "exit");
  }

  /**
   * The host's error message: a Message for table "ERROR" whose one row holds the text.
   */
  private static Message errorMessage(String text) {
    Message message = new Message("ERROR");
    message.getDataVector().addElement(new Object[] { text });
    return message;
  }

  /**
   * The text of message id in the ResourceBundle named catalog, or the id and defaultText when
   * the bundle or the id is missing, with its {n} placeholders filled from args.
   */
  private static String format(String id, String catalog, String defaultText, Object[] args) {
    String text;
    try {
      text = ResourceBundle.getBundle(catalog).getString(id);
    } catch (MissingResourceException e) {
      text = id + " " + defaultText;
    }
    return MessageFormat.format(text, args);
  }

  /**
   * Prints a trace line on standard error.
   */
  private static void trace(Object owner, String method, String text) {
    System.err.println("TRACE " + owner.getClass().getName() + "." + method + ": " + text);
  }

  /**
   * A table that a collector returns: its name and its columns in row order.
   */
  public static class CollectorTable {

    private final String name;

    private final Vector columns = new Vector();

    /**
     * An empty table with the given name.
     */
    public CollectorTable(String name) {
      this.name = name;
    }

    /**
     * The table's name.
     */
    public String getName() {
      return name;
    }

    /**
     * Adds a column after the others.
     */
    public void addColumn(Column column) {
      columns.addElement(column);
    }

    /**
     * The columns, in row order.
     */
    public Vector getColumns() {
      return columns;
    }

    /**
     * A column of a collector table.
     */
    public static class Column {

      private final String name;

      private final int type;

      private final int length;

      /**
       * A column with its name, java.sql.Types type and length.
       */
      public Column(String name, int type, int length) {
        this.name = name;
        this.type = type;
        this.length = length;
      }

      /**
       * The column's name.
       */
      public String getName() {
        return name;
      }

      /**
       * The name, type and length, as "NAME VARCHAR(20)".
       */
      public String toString() {
        return name + " " + JDBCType.valueOf(type).getName() + "(" + length + ")";
      }
    }
  }
}
