/*
 * Represents one table space of a database and lists its containers, running the listing through
 * the database's connected method so that DB2 has a connection first.
 */
package any.utils.DB2;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A table space of a DB2 database.
 */
public class DB2Tablespace {

  private final DB2Database database;

  private final String tablespaceID;

  private final String tablespaceName;

  /**
   * The table space with the given id and name in the database.
   */
  DB2Tablespace(DB2Database database, String tablespaceID, String tablespaceName) {
    this.database = database;
    this.tablespaceID = tablespaceID;
    this.tablespaceName = tablespaceName;
  }

  /**
   * The table space's name.
   */
  public String getTablespaceName() {
    return tablespaceName;
  }

  /**
   * The table space's containers by id, from "db2 list tablespace containers for ID".
   */
  public Hashtable getContainers() throws SystemException {
    Hashtable containers = new Hashtable();
    // connected puts the database alias at $1, so the id is $2; a new record starts at each
    // "Container ID" line.
    Enumeration records = database.connected("db2 list tablespace containers for \"$2\"",
        new String[] { tablespaceID }, "Container ID").elements();
    while (records.hasMoreElements()) {
      Hashtable record = (Hashtable) records.nextElement();
      String id = (String) record.get("Container ID");
      // The container's path comes from its Name line; a repeated id keeps the later container.
      containers.put(id, new DB2Container(id, (String) record.get("Name")));
    }
    return containers;
  }
}
