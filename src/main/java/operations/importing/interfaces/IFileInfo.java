/*
 * Describes an imported file by its FileType and file name.
 */
package operations.importing.interfaces;

import operations.importing.FileType;

public interface IFileInfo {
    FileType getFileType();

    String getFileName();
}
