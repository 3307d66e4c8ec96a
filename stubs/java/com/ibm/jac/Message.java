/*
 * Stand-in of the collector host's API, which can't be had here.
 */
package com.ibm.jac;

import java.util.Vector;

/**
 * The rows a collector returns for one table, each an Object[] (the first, the column names).
 */
public class Message {

  private final String tableName;

  private final Vector dataVector = new Vector();

  /**
   * An empty message for the named table.
   */
  public Message(String tableName) {
    this.tableName = tableName;
  }

  /**
   * The name of the table that the rows belong to.
   */
  public String getTableName() {
    return tableName;
  }

  /**
   * The rows, which the collector adds to.
   */
  public Vector getDataVector() {
    return dataVector;
  }
}
