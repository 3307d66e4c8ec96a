/*
 * Holds one table space container as DB2Tablespace.getContainers reads it: the id and the path
 * exactly as DB2 printed them, fixed once built, and created only within this package.
 */
package any.utils.DB2;

/**
 * A container of a DB2 table space: a directory, file or device.
 */
public class DB2Container {

  private final String containerID;

  private final String containerName;

  /**
   * The container with the given id and path.
   */
  DB2Container(String containerID, String containerName) {
    this.containerID = containerID;
    this.containerName = containerName;
  }

  /**
   * The container's id.
   */
  public String getContainerID() {
    return containerID;
  }

  /**
   * The container's path.
   */
  public String getContainerName() {
    return containerName;
  }
}
