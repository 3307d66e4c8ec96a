/*
 * Runs DB2 command-line scripts through sh and turns their "key = value" output into records. run
 * and parse are the two steps that every query in this package takes, via DB2Instance.list.
 * getAllInstances is the entry point: it builds the instances from db2ilist, which runs without
 * DB2INSTANCE because no instance is chosen yet.
 */
package any.utils.DB2;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The DB2 installation of this machine, reached through DB2's command line.
 */
public class DB2Server {

  /**
   * Every instance that db2ilist lists, by name.
   */
  public Hashtable getAllInstances() throws SystemException {
    Hashtable instances = new Hashtable();
    // The output is split on whitespace, one token per instance name; a name listed twice yields
    // one entry.
    StringTokenizer names = new StringTokenizer(run(null, "db2ilist", new String[0]));
    while (names.hasMoreTokens()) {
      String name = names.nextToken();
      instances.put(name, new DB2Instance(name));
    }
    return instances;
  }

  /**
   * Runs a script with "sh -c", its args as $1, $2..., and DB2INSTANCE set to instance unless
   * that is null, and returns what it printed. A failure throws DB2Exception for an instance's
   * script, SystemException for the others.
   */
  static String run(String instance, String script, String[] args) throws SystemException {
    Vector command = new Vector();
    // The trailing "sh" fills $0, so args land at $1, $2... for the script's quoted references.
    command.addAll(Arrays.asList(new String[] { "sh", "-c", script, "sh" }));
    command.addAll(Arrays.asList(args));
    // Merging standard error keeps DB2's error text in the output that the exceptions carry.
    ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
    if (instance != null) {
      builder.environment().put("DB2INSTANCE", instance);
    }
    String output = "";
    // Stays -1 when the process cannot start or waitFor is interrupted, so both cases fall through
    // to the throw with the cause attached.
    int returnCode = -1;
    Exception cause = null;
    try {
      Process process = builder.start();
      // Reading all output before waitFor keeps the child process from blocking on a full pipe.
      output = new String(process.getInputStream().readAllBytes());
      returnCode = process.waitFor();
    } catch (IOException | InterruptedException e) {
      cause = e;
    }
    if (returnCode == 0) {
      return output;
    }
    throw instance == null ? new SystemException(script, output, returnCode, cause)
        : new DB2Exception(script, output, returnCode, cause);
  }

  /**
   * Reads DB2's "key = value" lines into records, a Hashtable each, a record starting at each
   * line whose key is firstKey; lines before the first are dropped. With firstKey null, all lines
   * make one record. A key that ends with a parameter name in parentheses, as in
   * "SYSADM group name (SYSADM_GROUP)", is that name.
   */
  static Vector parse(String output, String firstKey) {
    Vector records = new Vector();
    Hashtable record = new Hashtable();
    // The record is added up front only when firstKey is null; otherwise this first record
    // collects the lines before the first key and is never returned.
    if (firstKey == null) {
      records.addElement(record);
    }
    StringTokenizer lines = new StringTokenizer(output, "\n");
    while (lines.hasMoreTokens()) {
      String line = lines.nextToken();
      int eq = line.indexOf('=');
      if (eq < 0) {
        continue;
      }
      String key = line.substring(0, eq).trim();
      if (key.endsWith(")")) {
        // E.g. "SYSADM group name (SYSADM_GROUP) = db2iadm1" gives key SYSADM_GROUP and value
        // db2iadm1; splitting at the first '=' keeps any later '=' in the value.
        key = key.substring(key.lastIndexOf('(') + 1, key.length() - 1);
      }
      if (key.equals(firstKey)) {
        record = new Hashtable();
        records.addElement(record);
      }
      record.put(key, line.substring(eq + 1).trim());
    }
    return records;
  }
}
