/*
 * Runs the DB2 container-permission collector end to end and checks the tab-separated rows and
 * warning lines it prints. Each test writes a catalog file describing instances, databases, table
 * spaces, containers and failures. It then creates real directories with chosen modes and owners
 * and calls run, which captures RunCollector's standard output. The helpers row, flags and rows
 * pick results out of that text by tabs and column positions, so a change to the printed column
 * order breaks them all together.
 */
package unix.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.RunCollector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The collector's jobs, each run as RunCollector runs it, against the DB2 command-line stand-in
 * (stubs/bin, first on PATH) reading the catalog that the test writes, and real directories.
 * Changing owners needs root.
 */
public class DB2DbDirPermsV1Test {

  /**
   * A fresh folder per test, removed afterwards, so directory names can repeat across tests.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Read once per class from the environment; if DB2STUB_CATALOG is unset, new File(null) throws
   * and every test fails.
   */
  private static final File CATALOG = new File(System.getenv("DB2STUB_CATALOG"));

  /**
   * A new directory with the given permissions ("rwxr-x---"), owner and group.
   */
  private File dir(String name, String perms, String owner, String group) throws Exception {
    Path path = tmp.newFolder(name).toPath();
    Files.setPosixFilePermissions(path, PosixFilePermissions.fromString(perms));
    UserPrincipalLookupService names = path.getFileSystem().getUserPrincipalLookupService();
    PosixFileAttributeView view = Files.getFileAttributeView(path, PosixFileAttributeView.class);
    // Changing owner and group is the step that needs root; the lookups fail for a name the system
    // does not have.
    view.setOwner(names.lookupPrincipalByName(owner));
    view.setGroup(names.lookupPrincipalByGroupName(group));
    return path.toFile();
  }

  /**
   * Writes the stand-in's catalog.
   */
  private static void catalog(String... lines) throws Exception {
    // Overwrites the whole file, so each call replaces the previous catalog.
    Files.write(CATALOG.toPath(), Arrays.asList(lines));
  }

  /**
   * What RunCollector prints for the given NAME=value arguments.
   */
  private static String run(String... args) {
    PrintStream stdout = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Autoflush is on, and the original stream is restored in finally even if the run throws, so
    // later output is not lost.
    System.setOut(new PrintStream(out, true));
    try {
      RunCollector.main(args);
    } finally {
      System.setOut(stdout);
    }
    return out.toString();
  }

  /**
   * The printed rows, header included: the lines with tabs.
   */
  private static int rows(String out) {
    // The pattern matches a newline plus the next line up to its last tab, so each tabbed line
    // after the first line counts once; output "W\nA\tB\nc\td\n" gives 2.
    return out.split("\n.*\t").length - 1;
  }

  /**
   * The printed row of the container at path, split at tabs, or null.
   */
  private static String[] row(String out, File path) {
    for (String line : out.split("\n")) {
      // Tabs on both sides keep a path from matching a longer one that starts with it.
      if (line.contains("\t" + path + "\t")) {
        return line.split("\t");
      }
    }
    return null;
  }

  /**
   * IS_PERMISSIONS_VIOLATION, IS_OWNER_VIOLATION, IS_GROUP_VIOLATION and FILE_EXISTS of the row
   * of the container at path, as "1001".
   */
  private static String flags(String out, File path) {
    String[] row = row(out, path);
    // The row runs instance, database, table space, container id, path, permissions, octal,
    // permission flag, owner, owner flag, group, group flag, exists; the open row here gives
    // "1001".
    return row[7] + row[9] + row[11] + row[12];
  }

  /**
   * Job 1: owner, group and others checked by default; remote databases left out.
   */
  @Test
  public void reportsContainersBreakingTheDefaultRule() throws Exception {
    // Each directory breaks one thing: ok breaks nothing, open the others' permissions, group and
    // owner their names, and remote everything, but on a Remote database.
    File ok = dir("ok", "rwxr-x---", "nobody", "nogroup");
    File open = dir("open", "rwxr-xr-x", "nobody", "nogroup");
    File group = dir("group", "rwxr-x---", "nobody", "root");
    File owner = dir("owner", "rwxr-x---", "root", "nogroup");
    File remote = dir("remote", "rwxrwxrwx", "root", "root");
    catalog("instance nobody SYSADM_GROUP=db2iadm1 SYSMAINT_GROUP=nogroup",
        "database nobody SAMPLE Indirect", "database nobody FAR Remote",
        "tablespace nobody SAMPLE 0 SYSCATSPACE", "tablespace nobody FAR 0 SYSCATSPACE",
        "container nobody SAMPLE 0 0 " + ok, "container nobody SAMPLE 0 1 " + open,
        "container nobody SAMPLE 0 2 " + group, "container nobody SAMPLE 0 3 " + owner,
        "container nobody FAR 0 0 " + remote);
    String out = run();
    // The container that keeps the rule and the remote database's container give no row.
    assertNull(row(out, ok));
    assertNull(row(out, remote));
    assertEquals(Arrays.asList("nobody", "SAMPLE", "SYSCATSPACE", "1", open.getPath(), "drwxr-xr-x",
        "0755", "1", "nobody", "0", "nogroup", "0", "1"), Arrays.asList(row(out, open)));
    assertEquals("0011", flags(out, group));
    assertEquals("0101", flags(out, owner));
    // The header plus the rows for open, group and owner.
    assertEquals(4, rows(out));
  }

  /**
   * Job 2: OWNER and GROUP_OWNER lists, blanks dropped.
   */
  @Test
  public void checksOwnerAndGroupAgainstTheGivenListsInExactCase() throws Exception {
    File listed = dir("listed", "rwxr-x---", "root", "root");
    File instance = dir("instance", "rwxr-x---", "nobody", "nogroup");
    catalog("instance nobody SYSADM_GROUP=nogroup", "database nobody SAMPLE Indirect",
        "tablespace nobody SAMPLE 0 SYSCATSPACE", "container nobody SAMPLE 0 0 " + listed,
        "container nobody SAMPLE 0 1 " + instance);
    // "OWNER= " gives a blank value; GROUP_OWNER=NOGROUP does not match the nogroup group, which
    // sets the instance directory's group flag to 1.
    String out = run("OWNER=root", "OWNER= ", "GROUP_OWNER=NOGROUP", "GROUP_OWNER=root");
    // root is listed both as owner and as group, so there is no row.
    assertNull(row(out, listed));
    assertEquals("0111", flags(out, instance));
  }

  /**
   * Job 3: a missing container's row and warning.
   */
  @Test
  public void reportsAMissingContainerFromTheCollectorsBundle() throws Exception {
    // This path is never created, so its attributes come back null.
    File missing = new File(tmp.getRoot(), "missing");
    catalog("instance nobody", "database nobody SAMPLE Indirect",
        "tablespace nobody SAMPLE 0 SYSCATSPACE", "container nobody SAMPLE 0 0 " + missing);
    String out = run();
    assertTrue(out.contains("WARNING HCVUA0370W The specified container file " + missing
        + " does not exist for database SAMPLE within instance nobody.\n"));
    // Every attribute column prints null and FILE_EXISTS prints 0.
    assertEquals(Arrays.asList("nobody", "SAMPLE", "SYSCATSPACE", "0", missing.getPath(), "null",
        "null", "null", "null", "null", "null", "null", "0"), Arrays.asList(row(out, missing)));
  }

  /**
   * Job 4: no instance, no local database, no violation.
   */
  @Test
  public void warnsWhenThereIsNothingToReport() throws Exception {
    // Each of the three catalogs leaves only the header row, each with a different warning.
    catalog("# no instance");
    String out = run();
    assertTrue(out.contains("WARNING HCVHC0200W No DB2 instance is configured on the client system."));
    assertEquals(1, rows(out));

    catalog("instance nobody", "database nobody FAR Remote");
    out = run();
    assertTrue(out.contains("WARNING HCVHC0201W No local database is configured for DB2 instance nobody."));
    assertEquals(1, rows(out));

    File ok = dir("ok", "rwxr-x---", "nobody", "nogroup");
    catalog("instance nobody SYSCTRL_GROUP=nogroup", "database nobody SAMPLE Indirect",
        "tablespace nobody SAMPLE 0 SYSCATSPACE", "container nobody SAMPLE 0 0 " + ok);
    out = run();
    assertTrue(out.contains("WARNING HCVHC0202W No record was found that violates the security check for the collector unix.any.DB2DbDirPermsV1."));
    assertEquals(1, rows(out));
  }

  /**
   * Job 5: DB2 failures on an instance, database and table space, then on db2ilist.
   */
  @Test
  public void reportsAndSkipsWhatDB2FailsOn() throws Exception {
    File open = dir("open", "rwxr-xr-x", "nobody", "nogroup");
    // The first instance fails outright, BROKEN fails at the database and USERSPACE1 fails at its
    // table space, while SYSCATSPACE still works.
    catalog("instance bad", "fail bad - - SQL1032N  No start database manager command was issued.  SQLSTATE=57019",
        "instance nobody SYSADM_GROUP=nogroup", "database nobody BROKEN Indirect",
        "fail nobody BROKEN - SQL30082N  Security processing failed with reason \"24\".",
        "database nobody SAMPLE Indirect", "tablespace nobody SAMPLE 0 SYSCATSPACE",
        "tablespace nobody SAMPLE 1 USERSPACE1", "container nobody SAMPLE 0 0 " + open,
        "fail nobody SAMPLE 1 SQL0298N  Bad container path.  SQLSTATE=428B2");
    String out = run();
    // SQL1032N and SQLSTATE=57019 come through DB2Exception as -1032 and 57019.
    assertTrue(out.contains("HCVHC0204W An error occurred while executing the DB2 command on the bad instance. SQLCODE: -1032,  SQLSTATE: 57019."));
    assertTrue(out.contains("HCVHC0205W An error occurred while executing DB2 command on the BROKEN database. The database belongs to nobody instance. SQLCODE: 4,  SQLSTATE: 4."));
    assertTrue(out.contains("HCVHC0206W An error occurred while executing a DB2 command on the USERSPACE1 table space of the SAMPLE database. The database belongs to nobody instance. SQLCODE: -298, SQLSTATE: 428B2."));
    // The open container is still reported after its sibling table space fails.
    assertEquals("1001", flags(out, open));

    // With no catalog db2ilist fails; the ERROR text is SystemException's message, with the exit
    // code and then the trimmed output.
    CATALOG.delete();
    out = run();
    assertTrue(out.contains("WARNING HCVHC0033W The db2ilist command returned the following error message: db2ilist: no readable catalog"));
    assertTrue(out.contains("\nERROR\nThe command db2ilist failed with exit code 1: db2ilist: no readable catalog in DB2STUB_CATALOG\n"));
  }
}
