/*
 * Reads a file's mode, owner and group through the NIO unix attribute view and renders the mode
 * the way ls -l and chmod show it.
 */
package unix.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.UserPrincipal;
import java.util.Map;

/**
 * Reads a file's Unix attributes.
 */
public class UnixFile {

  /**
   * The ls -l type letter of each file type, indexed by the type bits of the mode (mode >> 12).
   */
  private static final String TYPES = "?pc?d?b?-?l?s";

  /**
   * The attributes of a file, not following a link: 0 its path, 1 its permissions as ls -l shows
   * them ("drwxr-x---"), 2 the same in octal ("0750"), 3 its owner's name, 4 its group's name;
   * null when they can't be read.
   */
  public static Object[] getAttributes(File file) {
    Map attributes;
    try {
      attributes = Files.readAttributes(file.toPath(), "unix:mode,owner,group",
          LinkOption.NOFOLLOW_LINKS);
    } catch (IOException e) {
      // A missing or unreadable file gives null, which callers must expect.
      return null;
    }
    int mode = ((Integer) attributes.get("mode")).intValue();
    // E.g. a directory with mode 040750: 040750 >> 12 & 017 is 4, and TYPES.charAt(4) is 'd'.
    StringBuffer text = new StringBuffer().append(TYPES.charAt(mode >> 12 & 017));
    for (int i = 0; i < 9; i++) {
      // 0400 >> i walks the nine bits from owner read down to others execute.
      boolean set = (mode & 0400 >> i) != 0;
      char c = set ? "rwxrwxrwx".charAt(i) : '-';
      // setuid, setgid and sticky show in the execute places: s/t over x, S/T with no x.
      if (i % 3 == 2 && (mode & 04000 >> i / 3) != 0) {
        c = i == 8 ? (set ? 't' : 'T') : (set ? 's' : 'S');
      }
      text.append(c);
    }
    // & 07777 drops the type bits, so mode 040750 gives "0750".
    return new Object[] { file.getPath(), text.toString(), String.format("%04o", mode & 07777),
        ((UserPrincipal) attributes.get("owner")).getName(),
        ((GroupPrincipal) attributes.get("group")).getName() };
  }
}
