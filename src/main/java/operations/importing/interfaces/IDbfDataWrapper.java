/*
 * Bundles what one DBF import step needs: a progress target, the source file, its file info and
 * the data wrapper records go into.
 */
package operations.importing.interfaces;

import gui.IProgressUpdatable;

import java.io.File;

public interface IDbfDataWrapper {
    IProgressUpdatable getProgressUpdatable();
    File getFile();
    IFileInfo getFileInfo();
    IImportDataWrapper getDataWrapper();
}
