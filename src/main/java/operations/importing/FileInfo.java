package operations.importing;

import lombok.AllArgsConstructor;
import lombok.Getter;

import operations.importing.interfaces.IFileInfo;

/**
 * An expected DBF file: its configured name without .dbf and the kind of data it holds.
 */
@Getter
@AllArgsConstructor
public class FileInfo implements IFileInfo {
    private final String fileName;
    private final FileType fileType;

    @Override
    public String toString() {
        // e.g. "Stations (stanice.dbf)"
        return String.format("%s (%s.dbf)", fileType, fileName);
    }
}
