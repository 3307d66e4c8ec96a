/*
 * Represents one catalogued database of an instance and runs its database-level commands. Every
 * query goes through connected, which puts a connect to this database in front of the command and
 * hands the script to the owning instance, so it runs under that instance's DB2INSTANCE.
 */
package any.utils.DB2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A database of a DB2 instance, named by its alias.
 */
public class DB2Database {

  private final DB2Instance instance;

  private final String dbName;

  /**
   * The database with the given alias in the instance.
   */
  DB2Database(DB2Instance instance, String dbName) {
    this.instance = instance;
    this.dbName = dbName;
  }

  /**
   * The database's alias.
   */
  public String getDbName() {
    return dbName;
  }

  /**
   * The database's table spaces by name, from "db2 list tablespaces".
   */
  public Hashtable getTablespaces() throws SystemException {
    Hashtable tablespaces = new Hashtable();
    Enumeration records = connected("db2 list tablespaces", new String[0], "Tablespace ID").elements();
    while (records.hasMoreElements()) {
      Hashtable record = (Hashtable) records.nextElement();
      String name = (String) record.get("Name");
      // Two table spaces with the same name keep only the later one.
      tablespaces.put(name, new DB2Tablespace(this, (String) record.get("Tablespace ID"), name));
    }
    return tablespaces;
  }

  /**
   * Runs a db2 command after "db2 connect to" this database in the same shell, as DB2's command
   * line needs, with args as $2, $3..., and reads its output into records (DB2Instance.list).
   */
  Vector connected(String command, String[] args, String firstKey) throws SystemException {
    // The alias goes first so the script sees it as $1 and the caller's args as $2, $3...; e.g.
    // args {"3"} become {"SAMPLE", "3"}.
    String[] all = new String[args.length + 1];
    all[0] = dbName;
    System.arraycopy(args, 0, all, 1, args.length);
    // With &&, a failed connect skips the command, and the shell's non-zero exit makes
    // DB2Server.run throw.
    return instance.list("db2 connect to \"$1\" && " + command, all, firstKey);
  }
}
