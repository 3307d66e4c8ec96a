/*
 * Resource bundle giving the collector its localized texts, namely the description and the
 * HCVUA0370W warning, keyed by the constants declared here. The collector reaches it through its
 * own class name plus "Messages".
 */
package unix.any;

import java.util.ListResourceBundle;

/**
 * This is the message file for the DB2DbDirPermsV1 collector.
 */

public class DB2DbDirPermsV1Messages extends ListResourceBundle {

  private static final String COPYRIGHT =
    "IBM Confidential " +
    "OCO Source Materials " +
    "5724-F82 " +
    "(C) Copyright IBM Corp. 2004, 2005 " +
    "The source code for this program is not published or " +
    "otherwise divested of its trade secrets, irrespective of " +
    "what has been deposited with the U.S. Copyright Office.";
  
  /* Name of this resource bundle class */
  public static final String CLASS_NAME = "unix.any.DB2DbDirPermsV1Messages";

  public static final String description = "description";
  /**
   * Key looked up when the collector reports a container file that does not exist.
   */
  public static final String HCVUA0370W = "HCVUA0370W";

  public Object[][] getContents() {
    // Returns the shared static array rather than a copy.
    return contents;
  }

  /**
   * Each entry pairs a key with its text. In HCVUA0370W, placeholders 0, 1 and 2 receive the
   * container name, the database name and the instance name, in the order the collector passes
   * them.
   */
  private static final Object[][] contents =  {
    { description, 
        "Description: Returns all DB2 database table, catalog, and temporary table directories that have permission values that do not belong to either the DB2 instance owner or the SYSADM, SYSMAINT, or SYSCTRL group.\n"
        + "Default Parameters:\n"
        + "Parameter Name:\n"
        + "OWNER Default Value: Instance owner\n"
        + "GROUP_OWNER Default Value: System group mapped with DB2 SYSADM, SYSMAINT, or SYSCTRL group." }, 
    { "HCVUA0370W", "HCVUA0370W The specified container file {0} does not exist for database {1} within instance {2}." } };

}
