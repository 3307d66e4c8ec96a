/*
 * Represents one DB2 instance and runs its commands with DB2INSTANCE set to its name. Every query
 * goes through list, which runs a shell script via DB2Server.run and splits the output into
 * records with DB2Server.parse. DB2Database takes the same path for its connected commands, and
 * the databases found here keep a reference back to this instance.
 */
package any.utils.DB2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A DB2 instance, whose db2 commands run with DB2INSTANCE set to its name.
 */
public class DB2Instance {

  /**
   * The database manager configuration parameters that name the instance's system groups.
   */
  private static final String[] GROUPS = { "SYSADM_GROUP", "SYSCTRL_GROUP", "SYSMAINT_GROUP" };

  private final String instName;

  /**
   * The instance with the given name.
   */
  DB2Instance(String instName) {
    this.instName = instName;
  }

  /**
   * The instance's name.
   */
  public String getInstName() {
    return instName;
  }

  /**
   * SYSADM_GROUP, SYSCTRL_GROUP and SYSMAINT_GROUP to the group each names in upper case, from
   * "db2 get dbm cfg"; a blank one is left out.
   */
  public Hashtable getSystemGroups() throws SystemException {
    // With a null firstKey, parse always returns exactly one record, so firstElement works even on
    // empty output.
    Hashtable cfg = (Hashtable) list("db2 get dbm cfg", new String[0], null).firstElement();
    Hashtable groups = new Hashtable();
    for (int i = 0; i < GROUPS.length; i++) {
      // The keys are bare parameter names because parse cuts "SYSADM group name (SYSADM_GROUP)"
      // down to its part in parentheses.
      String group = (String) cfg.get(GROUPS[i]);
      // Values come trimmed, so an unset parameter shows as empty and is left out.
      if (group != null && group.length() > 0) {
        groups.put(GROUPS[i], group.toUpperCase());
      }
    }
    return groups;
  }

  /**
   * The databases of "db2 list db directory" by alias: for "LOCAL" those whose entry type is
   * Indirect (catalogued on this machine), for any other location the Remote ones.
   */
  public Hashtable getDatabasesByLocation(String location) throws SystemException {
    // Any location other than LOCAL, in any case and null included, selects Remote entries.
    String type = "LOCAL".equalsIgnoreCase(location) ? "Indirect" : "Remote";
    Hashtable databases = new Hashtable();
    Enumeration entries = list("db2 list db directory", new String[0], "Database alias").elements();
    while (entries.hasMoreElements()) {
      Hashtable entry = (Hashtable) entries.nextElement();
      // An entry with no type line gives null here; equalsIgnoreCase returns false, so the entry
      // is skipped.
      if (type.equalsIgnoreCase((String) entry.get("Directory entry type"))) {
        String alias = (String) entry.get("Database alias");
        databases.put(alias, new DB2Database(this, alias));
      }
    }
    return databases;
  }

  /**
   * Runs a script for this instance and reads its output into records, as DB2Server.run and
   * DB2Server.parse do.
   */
  Vector list(String script, String[] args, String firstKey) throws SystemException {
    return DB2Server.parse(DB2Server.run(instName, script, args), firstKey);
  }
}
