/*
 * Immutable bundle of what ReadingDbf.read needs for one import: where to report progress, which
 * DBF file to read, its file info (whose file type picks the parser), and the wrapper that
 * receives the parsed records. Lombok's @Data adds equals and hashCode over all four fields, and
 * skips the constructor, getters and toString written by hand here.
 */
package operations.importing;

import gui.IProgressUpdatable;

import java.beans.ConstructorProperties;
import java.io.File;

import lombok.Data;

import operations.importing.interfaces.IDbfDataWrapper;
import operations.importing.interfaces.IFileInfo;
import operations.importing.interfaces.IImportDataWrapper;

@Data
public class DbfDataWrapper implements IDbfDataWrapper {

    private final IProgressUpdatable progressUpdatable;
    private final File file;
    private final IFileInfo fileInfo;
    private final IImportDataWrapper dataWrapper;

    @Override
    public String toString() {
        return String.format("Progress: %s, File: %s, FileInfo: %s, DataWrapper: %s",
                progressUpdatable, file, fileInfo, dataWrapper);
    }

    /**
     * The annotation maps bean property names to constructor parameters in this order, so tools
     * that rebuild the object by property name can call this constructor.
     */
    @ConstructorProperties({"progressUpdatable", "file", "fileInfo", "dataWrapper"})
    public DbfDataWrapper(IProgressUpdatable progressUpdatable, File file, IFileInfo fileInfo, IImportDataWrapper dataWrapper) {
        this.progressUpdatable = progressUpdatable;
        this.file = file;
        this.fileInfo = fileInfo;
        this.dataWrapper = dataWrapper;
    }

    @Override
    public IProgressUpdatable getProgressUpdatable() {
        return progressUpdatable;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public IFileInfo getFileInfo() {
        return fileInfo;
    }

    @Override
    public IImportDataWrapper getDataWrapper() {
        return dataWrapper;
    }
}
