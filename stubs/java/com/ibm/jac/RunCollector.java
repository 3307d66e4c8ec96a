/*
 * Stand-in of the collector host, which can't be had here: a runner that does the host's part
 * for unix.any.DB2DbDirPermsV1 and no more.
 */
package com.ibm.jac;

import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.Vector;

import unix.any.DB2DbDirPermsV1;

/**
 * Runs DB2DbDirPermsV1 as its host would and prints its definition and what it returns.
 */
public class RunCollector {

  /**
   * Sets each NAME=value argument as a value of parameter NAME, prints the collector's
   * definition, runs executeV2() and prints each returned Message, a row a line, values
   * separated by tabs.
   */
  public static void main(String[] args) {
    CollectorV2 collector = new DB2DbDirPermsV1();
    for (int i = 0; i < args.length; i++) {
      int eq = args[i].indexOf('=');
      collector.addParameterValue(args[i].substring(0, eq), args[i].substring(eq + 1));
    }
    System.out.println("Release: " + collector.getReleaseNumber());
    System.out.println("Compatible OS: " + Arrays.asList(collector.getCompatibleOS()));
    System.out.println("Parameters: " + collector.getParameters());
    System.out.println(ResourceBundle.getBundle(collector.getClass().getName() + "Messages")
        .getString("description"));
    CollectorV2.CollectorTable[] tables = collector.getTables();
    for (int i = 0; i < tables.length; i++) {
      System.out.println("Table " + tables[i].getName() + ": " + tables[i].getColumns());
    }

    Message[] messages = collector.executeV2();
    for (int i = 0; i < messages.length; i++) {
      System.out.println(messages[i].getTableName());
      Vector rows = messages[i].getDataVector();
      for (int j = 0; j < rows.size(); j++) {
        Object[] row = (Object[]) rows.elementAt(j);
        StringBuffer line = new StringBuffer();
        for (int k = 0; k < row.length; k++) {
          line.append(k == 0 ? "" : "\t").append(row[k]);
        }
        System.out.println(line);
      }
    }
  }
}
