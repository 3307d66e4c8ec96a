/*
 * Walks every DB2 instance on the host, then each local database, each tablespace and each
 * container, and reports container paths whose owner, group or "other" permission bits fall
 * outside the expected values. executeV2 wraps internalExecute, which first puts a header row
 * built from the table definition into the message. It then reads the OWNER and GROUP_OWNER
 * parameters, with blanks stripped by RemoveNulls; when non-empty, they replace the default checks
 * against the instance name and the instance's system groups. A DB2 error on one instance,
 * database or tablespace is logged and only that item is skipped. Missing containers and
 * unreadable attributes still produce rows, with FILE_EXISTS telling the two apart.
 */
package unix.any;

import any.common.CollectorException;
import any.common.Logger;
import any.utils.DB2.DB2Container;
import any.utils.DB2.DB2Database;
import any.utils.DB2.DB2Exception;
import any.utils.DB2.DB2Instance;
import any.utils.DB2.DB2Server;
import any.utils.DB2.DB2Tablespace;
import any.utils.DB2.SystemException;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unix.utils.UnixFile;

public class DB2DbDirPermsV1 extends CollectorV2 {

  /**
   * Returned unchanged by getReleaseNumber.
   */
  private static final int RELEASE = 6;

  /*
   * The following constants are used to create/define the collector table
   */
  private static final String[] TABLENAME = { "UNIX_DB2_DB_DIR_PERMS_V1" };

  /**
   * Same text as the description entry of the DB2DbDirPermsV1Messages bundle, so a change here
   * should be mirrored there.
   */
  private static final String DESCRIPTION =
  "Returns all DB2 database table, catalog, and temporary table directories that have permission values that do not belong to either the DB2 instance owner or the SYSADM, SYSMAINT, or SYSCTRL group.\n"
      + "Default Parameters:\n"
      + "Parameter Name:\n"
      + "OWNER Default Value: Instance owner\n"
      + "GROUP_OWNER Default Value: System group mapped with DB2 SYSADM, SYSMAINT, or SYSCTRL group.";

  /**
   * Order matters: internalExecute reads index 0 as the list of allowed owners and index 1 as the
   * list of allowed groups.
   */
  private static final String[] PARAMETERS = { "OWNER", "GROUP_OWNER" };

  /**
   * One column array per TABLENAME entry, matched by index. internalExecute fills rows by position
   * 0 to 12, so inserting or reordering columns here means renumbering those row assignments. The
   * SMALLINT columns carry the TRUE or FALSE shorts below.
   */
  private static final CollectorV2.CollectorTable.Column[][] TABLE_DEFINITION = {
      { new CollectorV2.CollectorTable.Column("INSTANCE_NAME", java.sql.Types.VARCHAR, 20),
          new CollectorV2.CollectorTable.Column("DATABASE_NAME", java.sql.Types.VARCHAR, 20),
          new CollectorV2.CollectorTable.Column("TABLESPACE_NAME", java.sql.Types.VARCHAR, 20),
          new CollectorV2.CollectorTable.Column("CONTAINER_ID", java.sql.Types.VARCHAR, 20),
          new CollectorV2.CollectorTable.Column("FILE_NAME", java.sql.Types.VARCHAR, 256),
          new CollectorV2.CollectorTable.Column("TEXT_PERMISSIONS", java.sql.Types.VARCHAR, 11),
          new CollectorV2.CollectorTable.Column("OCTAL_PERMISSIONS", java.sql.Types.VARCHAR, 4),
          new CollectorV2.CollectorTable.Column("IS_PERMISSIONS_VIOLATION", java.sql.Types.SMALLINT, 0),
          new CollectorV2.CollectorTable.Column("OWNER", java.sql.Types.VARCHAR, 32),
          new CollectorV2.CollectorTable.Column("IS_OWNER_VIOLATION", java.sql.Types.SMALLINT, 0),
          new CollectorV2.CollectorTable.Column("GROUP", java.sql.Types.VARCHAR, 32),
          new CollectorV2.CollectorTable.Column("IS_GROUP_VIOLATION", java.sql.Types.SMALLINT, 0),
          new CollectorV2.CollectorTable.Column("FILE_EXISTS", java.sql.Types.SMALLINT, 0) } };

  /**
   * getCompatibleOS hands out this same array rather than a copy.
   */
  private static final String[] COMPATIBLE_OS = { "LINUX", "AIX", "SUNOS", "HP-UX" };

  /*
   * The following constants are used to help build the error messages
   */
  private final String COLLECTOR_NAME = this.getClass().getName();

  /**
   * Catalog for the shared HCVHC message ids, as opposed to the per-collector catalog below.
   */
  private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

  /**
   * Built from the runtime class name plus "Messages", which for this class names the
   * DB2DbDirPermsV1Messages bundle holding HCVUA0370W.
   */
  private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME + "Messages";

  private static final String EXECUTE_METHOD_NAME = "executeV2()";

  /**
   * Boxed into Short for the SMALLINT flag columns; 0 means no violation or no file.
   */
  private static final short FALSE = 0;

  private static final short TRUE = 1;

  private Logger log;

  /**
   * Default constructor of DB2DbDirPermsV1
   */
  public DB2DbDirPermsV1() {
    super();
    // Created in the constructor so that executeV2 can use it from its first line.
    log = new Logger(this);
  }

  /**
   * This method returns the operating systems on which this collector is compatible.
   */
  public String[] getCompatibleOS() {
    return COMPATIBLE_OS;
  }

  /**
   * Get the table(s) being returned by this collector.
   */
  public CollectorTable[] getTables() {
    // Builds new table objects on every call; internalExecute calls it to get the column count and
    // the header names.
    CollectorTable[] table = new CollectorTable[TABLENAME.length];

    for (int i = 0; i < TABLENAME.length; i++) {
      table[i] = new CollectorTable(TABLENAME[i]);
      for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
        table[i].addColumn(TABLE_DEFINITION[i][j]);
      }
    }
    return table;
  }

  /**
   * Return the release number of this collector.
   * 
   * @see com.ibm.jac.CollectorV2#getReleaseNumber()
   */
  public int getReleaseNumber() {
    return RELEASE;
  }

  /**
   * Get the description of the current collector.
   * 
   * @see com.ibm.jac.CollectorV2#getDescription()
   */
  public String getDescription() {

    return DESCRIPTION;
  }

  /**
   * Get parameters.
   * 
   * @see com.ibm.jac.CollectorV2#getParameters()
   */
  public Vector getParameters() {
    Vector paramsV = new Vector();
    // Returns a new Vector each call, in the same order as PARAMETERS.
    paramsV.addAll(Arrays.asList(PARAMETERS));

    return paramsV;

  }

  /**
   * Method called by JAC when the collector is run.
   * 
   * @return Message[] The messages vector includes all rows of information to add to the collector table.
   */
  public Message[] executeV2() {
    // Log output also goes to stdout, in addition to wherever the Logger normally writes.
    log.setAppendToStdout(true);

    log.logCollectorEntryInformation();

    Message[] messages = null;
    try {
      // A CollectorException is turned into its own error messages. Any other exception is traced
      // and converted into generic error messages, and the entry and result logging is skipped.
      messages = internalExecute();
    } catch (CollectorException ce) {
      return ce.getErrorMessages(this);
    } catch (Exception e) {
      stackTrace(e, this, EXECUTE_METHOD_NAME);
      exit(this, EXECUTE_METHOD_NAME);
      return CollectorException.createErrorMessagesFromException(this, e);
    }

    // Reached only on the success path, so error results are never logged as results.
    log.logResultMessages(messages);

    return messages;
  }

  /**
   * Does the actual collection for executeV2. Each failure type caught at the end replaces the
   * whole table with a single error Message, and the finally block pairs the exit trace with the
   * entry trace logged first.
   */
  public Message[] internalExecute() throws CollectorException {
    try {
      entry(this, EXECUTE_METHOD_NAME);
      // One Message per table, each holding a data vector of rows.
      Message[] message = new Message[TABLENAME.length]; // messages for collector

      Vector[] columns = new Vector[TABLENAME.length]; // columns in tables 

      CollectorTable[] tableDef = getTables();

      for (int i = 0; i < TABLENAME.length; i++) {
        message[i] = new Message(TABLENAME[i]);
        columns[i] = tableDef[i].getColumns();  // columns in current table

        // Build and add column headings
        String tableColumns[] = new String[columns[i].size()];
        for (int j = 0; j < columns[i].size(); j++) {
          tableColumns[j] = ((CollectorTable.Column) columns[i].elementAt(j)).getName();

        }
        // The header row of column names is always element 0 of the data vector; data rows are
        // appended after it.
        message[i].getDataVector().addElement(tableColumns);
      }

      //Retrieve values of dynamic parameters
      Vector params = getParameterValues(PARAMETERS[0]);
      Vector grpParams = getParameterValues(PARAMETERS[1]);

      // Removing blank entries makes an unset parameter that arrives as a single blank value count
      // as empty, which switches the checks below to their defaults.
      RemoveNulls(params);
      RemoveNulls(grpParams);

      DB2Server srv = new DB2Server();
      log.info("DB2Server processed");
      // Instances are read from the Hashtable values, so the order in which they are processed is
      // not defined.
      Hashtable instances = srv.getAllInstances();
      log.info("Instances processed, " + (instances != null ? instances.size() : 0) + " found");

      if (instances != null && !instances.isEmpty()) {
        // Counts only rows with a detected violation; rows for missing files or unreadable
        // attributes do not raise it.
        int resultCount = 0;
        // list all instances
        Enumeration en = instances.elements();
        // Declared outside the loop so the catch block can name the instance. If getInstName
        // itself throws, the message shows the previous instance's name, or null for the first
        // one.
        String instanceNode = null;
        DB2Instance instance = null;

        while (en.hasMoreElements()) {
          // process an instance
          instance = (DB2Instance) en.nextElement();
          log.info("Processing instance:");
          // Set inside the try and read later by the default group check for every container of
          // this instance.
          Hashtable sysGroups;
          Hashtable dbs;
          try {
            instanceNode = instance.getInstName();
            log.debug("instance name: " + instanceNode);
            sysGroups = instance.getSystemGroups();

            // Debug listing of each system group key with its mapped value.
            StringBuffer sysG = new StringBuffer(80);
            sysG.append("instance sys group (" + sysGroups.size() + "): ");
            Enumeration ek = sysGroups.keys();
            while (ek.hasMoreElements()) {
              String key = (String) ek.nextElement();
              sysG.append(key + "/" + sysGroups.get(key) + ", ");
            }
            log.debug(sysG.toString());

            // get instance databases
            dbs = instance.getDatabasesByLocation("LOCAL");
          } //try
          catch (DB2Exception e) {
            stackTrace(e, this, EXECUTE_METHOD_NAME);
            logMessage("HCVHC0204W", COMMON_MESSAGE_CATALOG,
                "An error occurred while executing the DB2 command on the {0} instance. SQLCODE: {1},  SQLSTATE: {2}.",
                new Object[]{instanceNode, e.getSQLCode(), e.getSQLState()});

            log.error(e.toString());
            //continue with the next instance
            continue;
          }
          // A null or empty database table leads to the HCVHC0201W warning instead of any rows.
          log.info("Number of local databases: " + (dbs != null ? dbs.size() : 0));

          if (dbs != null && !dbs.isEmpty()) {
            Enumeration enu = dbs.elements();
            DB2Database database = null;

            while (enu.hasMoreElements()) {
              database = (DB2Database) enu.nextElement();
              // Stays null in the warning if getDbName is what failed.
              String dbName = null;
              Hashtable tbspace;
              try {
                dbName = database.getDbName();
                log.debug("database alias: " + dbName);


                tbspace = database.getTablespaces();
                StringBuffer sysG = new StringBuffer(80);
                sysG.append("tablespaces (" + tbspace.size() + "): ");
                Enumeration ek = tbspace.keys();
                while (ek.hasMoreElements()) {
                  String key = (String) ek.nextElement();
                  sysG.append(key + ", ");
                }
                log.debug(sysG.toString());

              } catch (DB2Exception e) {
                stackTrace(e, this, EXECUTE_METHOD_NAME);
                String code = e.getSQLCode();
                String state = e.getSQLState();
                // When either SQL field is missing, both placeholders show the command return code
                // instead, so the message never prints a null code.
                if (code == null || state == null) {
                  code = state = String.valueOf(e.getCmdReturnCode());
                }

                logMessage("HCVHC0205W", COMMON_MESSAGE_CATALOG,
                    "An error occurred while executing DB2 command on the {0} database. The database belongs to {1} instance. SQLCODE: {2},  SQLSTATE: {3}.",
                    new Object[]{dbName, instanceNode, code, state});
                log.error(e.toString());
                //continue to the next database
                continue;
              }

              // Only reached when getTablespaces succeeded, so tbspace is non-null here.
              Enumeration tspaces = tbspace.elements();
              DB2Tablespace tablespace = null;

              while (tspaces.hasMoreElements()) {
                tablespace = (DB2Tablespace) tspaces.nextElement();
                String tsName = null;
                Hashtable containers;

                try {
                  tsName = tablespace.getTablespaceName();
                  log.debug("tablespace name " + tsName);
                  containers = tablespace.getContainers();
                  log.debug("containers (" + containers.size() + "): ");
                } catch (DB2Exception e) {
                  stackTrace(e, this, EXECUTE_METHOD_NAME);
                  logMessage("HCVHC0206W", COMMON_MESSAGE_CATALOG,
                      "An error occurred while executing a DB2 command on the {0} table space of the {1} database. The database belongs to {2} instance. SQLCODE: {3}, SQLSTATE: {4}.",
                      new Object[]{tsName, dbName, instanceNode, e.getSQLCode(), e.getSQLState()});
                  log.error(e.toString());
                  //continue to the next tspace
                  continue;
                }

                // for each container, get the permissions, and insert in table it's not the expected value ..
                Enumeration values = containers.elements();
                // Declared outside the loop and overwritten for each container.
                DB2Container container = null;
                String containerID = null;
                String containerName = null;

                while (values.hasMoreElements()) {
                  container = (DB2Container) values.nextElement();
                  containerName = container.getContainerName();
                  containerID = container.getContainerID();

                  log.debug("container id: " + containerID + ", name: " + containerName);

                  File containerFile = new File(containerName);
                  // Existence and attributes are checked on the canonical path, with links and
                  // relative parts resolved, but FILE_NAME reports the path exactly as DB2 gave
                  // it. An IOException here is not caught per container: it ends the whole run
                  // through the generic Exception handler below.
                  containerFile = containerFile.getCanonicalFile();
                  if (containerFile.exists()) {

                    // Indexes 1 to 4 are used: text permissions, octal permissions, owner name and
                    // group name.
                    Object[] attributes = UnixFile.getAttributes(containerFile);
                    if (attributes != null) {
                      boolean fileViolation = false;
                      boolean ownerViolation = false;
                      boolean grpViolation = false;
                      boolean permViolation = false;
                      String perm_str = (String) attributes[1];
                      String perm_bits = (String) attributes[2];
                      String usr_name = (String) attributes[3];
                      String grp_name = (String) attributes[4];

                      // An explicit OWNER list is matched exactly and case-sensitively. Without
                      // one, the owner is compared to the instance name ignoring case. For
                      // example, owner "DB2INST1" passes for instance "db2inst1" by default, but
                      // is flagged if OWNER lists only "db2inst1".
                      if (!params.isEmpty()) {
                        if (!params.contains(usr_name)) {
                          fileViolation = true;
                          ownerViolation = true;
                          log
                              .warn("Violation because of the following reason: Directory owner is not the user specified by OWNER parameter.");
                        }
                      } else {
                        if (!instanceNode.equalsIgnoreCase(usr_name)) {
                          fileViolation = true;
                          ownerViolation = true;
                          log
                              .warn("Violation because of the following reason: Directory owner is not the instance owner.");
                        }
                      }

                      // An explicit GROUP_OWNER list is matched exactly. Otherwise the group name
                      // is upper-cased and looked up among the system group values, so it matches
                      // only a value stored in upper case. With no system groups known, no group
                      // violation can be raised.
                      if (!grpParams.isEmpty()) {
                        if (!grpParams.contains(grp_name)) {
                          fileViolation = true;
                          grpViolation = true;
                          log
                              .warn("Violation because of the following reason: Directory group owner is not the group specified by GROUP_OWNER parameter.");
                        }
                      } else {
                        if (sysGroups != null && !sysGroups.isEmpty()) {
                          if (!sysGroups.containsValue(grp_name.toUpperCase())) {
                            fileViolation = true;
                            grpViolation = true;
                            log
                                .warn("Violation because of the following reason: Directory group owner does not map to any of the 3 DB2 groups namely SYSADM, SYSMAINT, or SYSCTRL.");
                          }
                        }
                      }

                      //permissions granted to others or not
                      if (!perm_bits.endsWith("0")) {
                        // The last octal digit holds the "other" bits: "0750" passes and "0755" is
                        // flagged. Unlike the owner and group cases, this reason is logged at
                        // debug level.
                        fileViolation = true;
                        permViolation = true;
                        log
                            .debug("Violation because of the following reason: Directory permissions granted to others.");
                      }

                      // One row per container, no matter how many of the three checks failed; the
                      // separate flags record which ones.
                      if (fileViolation) {
                        resultCount++;
                        // Sized from the column definition, so unset entries stay null.
                        Object[] row = new Object[columns[0].size()];

                        // INSTANCE_NAME
                        row[0] = instanceNode;
                        // DATABASE_NAME
                        row[1] = dbName;
                        // TABLESPACE_NAME
                        row[2] = tsName;
                        // CONTAINER_ID
                        row[3] = containerID;
                        //FILE_NAME
                        row[4] = containerName;
                        //TEXT_PERMISSIONS
                        row[5] = perm_str;
                        //OCTAL_PERMISSIONS
                        row[6] = perm_bits;
                        // IS_PERMISSIONS_VIOLATION
                        row[7] = new Short(permViolation ? TRUE : FALSE);
                        // OWNER
                        row[8] = usr_name;
                        // IS_OWNER_VIOLATION
                        row[9] = new Short(ownerViolation ? TRUE : FALSE);
                        // GROUP
                        row[10] = grp_name;
                        // IS_GROUP_VIOLATION
                        row[11] = new Short(grpViolation ? TRUE : FALSE);
                        // FILE_EXISTS
                        row[12] = new Short(TRUE);
                        // Rows always go into the first table's message, the only table defined.
                        message[0].getDataVector().addElement(row);
                      } //if ( fileViolation )
                    } // if (attributes != null)
                    else {
                      // The file exists but its attributes could not be read. The row reports
                      // FILE_EXISTS as 1, leaves columns 5 to 11 null and is not counted
                      // in resultCount.
                      log.error("Cannot list attributes of the file: " + containerFile);

                      Object[] row = new Object[columns[0].size()];

                      // INSTANCE_NAME
                      row[0] = instanceNode;
                      // DATABASE_NAME
                      row[1] = dbName;
                      // TABLESPACE_NAME
                      row[2] = tsName;
                      // CONTAINER_ID
                      row[3] = containerID;
                      //FILE_NAME
                      row[4] = containerName;
                      // FILE_EXISTS
                      row[12] = new Short(TRUE);
                      // Columns 5 to 11 stay null in this row because no attributes were read.
                      message[0].getDataVector().addElement(row);

                    }
                  } //if ( file exists ("containerName") )
                  else {
                    // the file does not exists
                    logMessage("HCVUA0370W", COLLECTOR_MESSAGE_CATALOG,
                        "The specified container file {0} does not exist for database {1} within instance {2}.",
                        new Object[]{containerName, dbName, instanceNode});

                    // Missing-file row: FILE_EXISTS is 0, the permission, owner and group columns
                    // stay null, and resultCount is not incremented.
                    Object[] row = new Object[columns[0].size()];

                    // INSTANCE_NAME
                    row[0] = instanceNode;
                    // DATABASE_NAME
                    row[1] = dbName;
                    // TABLESPACE_NAME
                    row[2] = tsName;
                    // CONTAINER_ID
                    row[3] = containerID;
                    //FILE_NAME
                    row[4] = containerName;
                    // FILE_EXISTS
                    row[12] = new Short(FALSE);
                    // Added even though no violation was checked for this container.
                    message[0].getDataVector().addElement(row);
                  }
                } //while ( container.hasmoreelements() )
              } //while ( tabespaces.hasmoreelements() )
            } //while database.hasmoreelements() )
          } // if (dbs != null && !dbs.isEmpty())
          else {
            // Logged per instance; the loop then moves on to the next instance.
            logMessage("HCVHC0201W", COMMON_MESSAGE_CATALOG,
                "No local database is configured for DB2 instance {0}.", new Object[]{instanceNode});
          }
        } // while instances.hasmoreelements()

        // Can fire even when the table holds rows for missing or unreadable containers, since
        // those do not increment resultCount.
        if (resultCount == 0) {
          // no records was found
          logMessage("HCVHC0202W", COMMON_MESSAGE_CATALOG,
              "No record was found that violates the security check for the collector {0}.",
              new Object[]{COLLECTOR_NAME});
        } // if resultcount == 0;
      } //if (instances != null && !instances.isEmpty())
      else {
        // no instance found
        logMessage("HCVHC0200W", COMMON_MESSAGE_CATALOG, "No DB2 instance is configured on the client system.");
      }
      // Always contains at least the header row, including when no instance was found.
      return message;
    }  //try
    catch (SystemException e) {
      stackTrace(e, this, EXECUTE_METHOD_NAME);
      // Placeholder 1 joins the command output, the exit code and the root cause into one string.
      logMessage("HCVHC0033W", COMMON_MESSAGE_CATALOG,
          "The {0} command returned the following error message: {1}.", new Object[]{
              e.getCommand(),
              new StringBuffer().append(e.getCmdOutput()).append(",\n exit code (").append(
                  e.getCmdReturnCode()).append("),\n ").append(e.getRootCause()).toString()});
      log.error(e.toString());
      // The table result is dropped; the caller receives only this error message.
      return new Message[]{errorMessage(e)};
    } catch (LocalizedException e) {
      stackTrace(e, this, EXECUTE_METHOD_NAME);
      // Already carries its own localized text, so no extra message is logged here.
      return new Message[]{errorMessage(e)};
    } catch (Exception e) {
      stackTrace(e, this, EXECUTE_METHOD_NAME);
      // Reports only the exception's class name, not its message.
      return new Message[]{errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG,
          "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.",
          new Object[]{COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()})};
    } finally {
      // Runs on every path, including after the error returns above.
      exit(this, EXECUTE_METHOD_NAME);
    }
  }  // internalExecute()

  /**
   * private method that removes null and blank spaces vector. Jac can accept a blank dynamic parameter.
   * We then need to remove it if the user has not set the parameter
   */
  private void RemoveNulls(Vector v) {
    for (int i = 0; i < v.size(); i++) {
      // The null test comes first so the String cast and trim are never applied to null.
      if ((v.elementAt(i) == null) || (((String) v.elementAt(i)).trim().length() == 0)) {
        v.remove(i);
        // Stepping back re-examines the slot that the removal shifted down. For [" ", "a"], " " is
        // removed at index 0, i becomes -1, and the loop then checks "a" at index 0.
        i--;
      }
    }
  }
} // class
