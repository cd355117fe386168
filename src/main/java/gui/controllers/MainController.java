/*
 * Acts as the JavaFX controller for the main window: initialize sets up the menu icons, log view,
 * exception indicator, job counter and map canvas, and the menu handlers start background jobs
 * through JobsMonitor under one of the integer key constants. After an import, OnImportFinished
 * starts a merge-and-build job that stores the graph in the shared statusData, and
 * DataImportedNotifier sets the imported flag there. Export checks both, connects if needed, and
 * queues structure creation, table truncation and graph export. Mouse and scroll events change the
 * Map singleton, and MapRedraw fetches the new image off the FX thread and draws it back on it.
 */
package gui.controllers;

import gui.INotifiable;
import gui.INotifyWithData;
import gui.dialogs.ConnectDialog;
import gui.dialogs.DialogBase;
import gui.dialogs.FxmlDialog;
import gui.images.Images;
import gui.mapviewer.Map;
import gui.mapviewer.MapCanvas;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Labeled;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Slider;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import log.LogLevel;
import log.Logger;
import log.logHandlers.ExceptionDialogHandler;
import log.logHandlers.ExceptionImageIndicator;
import log.logHandlers.TreeViewLog;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import main.Configuration;
import main.StatusData;

import operations.exporting.DatabaseExport;
import operations.exporting.TableOperations;
import operations.graphbuilding.Building;
import operations.graphbuilding.Graph;
import operations.graphbuilding.interfaces.IGraphNode;
import operations.importing.ImportDataWrapper;
import operations.preprocessing.MergeData;
import operations.preprocessing.ProcessDataWrapper;

import oracle.ConnectionMetadata;
import oracle.OracleConnector;

import threads.JobsMonitor;
import threads.MultipleThreadAsync;
import threads.MultipleThreadJoiner;
import threads.SequentialThreadsWrapper;
import threads.interfaces.IMultipleThreadHandler;
import threads.interfaces.Informable;

import tools.DataParser;

public class MainController implements Initializable
{
    /**
     * Shared state created in initialize: the connection metadata, the imported flag and the built
     * graph. The worker runnables below read and write it from job threads.
     */
    private StatusData statusData;
    /**
     * Draws map images onto mapImage. It is assigned in initialize after the size listeners are
     * attached, and those listeners and the mouse handlers only dereference it when they fire.
     */
    private MapCanvas mapCanvas;
    
    @FXML private Menu menuDatabase;
    @FXML private Menu menuData;
    
    @FXML private MenuItem menuImport;
    @FXML public MenuItem menuExportDatabase;
    
    @FXML private MenuItem menuDatabaseConnect;
    @FXML private MenuItem menuDatabaseDisconnect;
    @FXML public MenuItem menuDatabaseCommit;
    @FXML public MenuItem menuDatabaseRollback;
    
    @FXML private HBox jobsBox;
    @FXML private Hyperlink jobsInfo;
    @FXML private Canvas mapImage;
    @FXML private VBox mainBox;
    @FXML private HBox menuBox;
    @FXML private HBox contentBox;
    
    @FXML private MenuItem showLog;
    
    @FXML private Menu menuLog;
    @FXML private CheckMenuItem exceptionDialogs;
    @FXML private ImageView exceptionIndicator;
    
    @FXML private MenuItem refreshMap;
    @FXML private CheckMenuItem mapRatio;
    @FXML private Menu menuMap;
    @FXML private MenuItem saveMap;
    @FXML private MenuItem restartView;
    @FXML private Slider zoomFactor;
    
    /**
     * Built in code rather than injected. The TreeViewLog handler fills it, and onShowLog shows
     * this same instance each time, so earlier log entries stay visible.
     */
    private TreeView<TreeViewLog.CustomTreeItem> treeLogView;
    
    /**
     * Keys that group jobs in JobsMonitor. Zoom, pan and refresh use MAP_KEY. Commit, rollback and
     * export all use DB_KEY. Graph building uses DATA_BUILDING_KEY, and the fetch job that
     * MapRedraw starts uses MAP_RELOAD_KEY.
     */
    private final int MAP_KEY = 0;
    private final int DB_KEY = 1;
    private final int DATA_BUILDING_KEY = 2;
    private final int MAP_RELOAD_KEY = 3;
    
    //region Actions
    
    @FXML public void onImportData()
    {
        // Resolved through the class loader, so the path is relative to the classpath root.
        // getController only returns a value after load has run.
        FXMLLoader loader = new FXMLLoader(MainController.class.getClassLoader().getResource("gui/fxmls/import.fxml"));
        
        try
        {
            Parent root = loader.load();
            ImportController controller = loader.getController();
            
            FxmlDialog dialog = new FxmlDialog(root);
            dialog.setIcon(Images.IMPORT);
            dialog.setTitle("Import");
            
            // Two callbacks. OnImportFinished receives the imported data and starts graph
            // building, and DataImportedNotifier sets the flag that export checks first.
            controller.setNotifiable(new OnImportFinished());
            controller.setImportDataStatus(new DataImportedNotifier());
            dialog.notifyOnClosing(controller);
            
            // If the user closes the dialog, the DialogClosedException is only logged at INFO
            // below.
            dialog.processDialog();
        }
        catch (IOException ex)
        {
            Logger.INSTANCE.log(LogLevel.CRITICAL, "Error reading import.fxml file", ex);
        }
        catch (DialogBase.DialogClosedException ex)
        {
            Logger.INSTANCE.log(LogLevel.INFO, "Import dialog closed");
        }
    }
    
    @FXML void onDatabaseConnect()
    {
        connectToDatabase();
    }
    
    @FXML void onDatabaseDisconnect()
    {
        try
        {
            // The catch below treats a NullPointerException from this call as having no connection
            // to close. In that case the icon is not changed.
            OracleConnector.INSTANCE.closeConnection(statusData.getConnectionMetadata());
            
            updateDatabaseIcon(false);
        }
        catch (NullPointerException ex)
        {
            Logger.INSTANCE.log(LogLevel.INFO, "Cannot disconnect from database - no running connection");
        }
    }
    
    @FXML void onExportData()
    {
        export();
    }
    
    @FXML void onJobsShow()
    {
        try
        {
            JobsMonitor.INSTANCE.displayJobs();
        }
        catch (IOException ex)
        {
            Logger.INSTANCE.log(LogLevel.EXCEPTION, "Could not open FXML file", ex);
        }
        catch (DialogBase.DialogClosedException ex)
        {
            Logger.INSTANCE.log(LogLevel.INFO, "Jobs dialog closed by user", ex);
        }
    }
    
    // ***
    // MAP ACTIONS
    @FXML void onRefreshMap()
    {
        // This job only runs MapRedraw, which in turn registers the fetch-and-draw job under
        // MAP_RELOAD_KEY.
        IMultipleThreadHandler threadHandler = new MultipleThreadAsync("Loading map data", new MapRedraw());
        JobsMonitor.INSTANCE.registerThread(MAP_KEY, threadHandler, true);
    }
    
    @FXML void onRatio()
    {
        // Redraws the last fetched image with the new ratio setting, so toggling needs no new map
        // data.
        mapCanvas.setKeepRatio(mapRatio.isSelected());
        mapCanvas.drawOnCanvas(Map.INSTANCE.getLastImage());
    }
    // ***
    
    @FXML void onShowLog()
    {
        // The same tree view is wrapped each time, at a fixed 300 by 400 size.
        FxmlDialog dialog = new FxmlDialog(treeLogView);
        
        dialog.setTitle("Log events");
        dialog.setIcon(Images.LOG);
        dialog.setWidth(300);
        dialog.setHeight(400);
        
        try {dialog.processDialog();}
        catch (DialogBase.DialogClosedException e)
        {
            Logger.INSTANCE.log(LogLevel.INFO, "Log dialog closed by user");
        }
    }
    
    //endregion
    
    //region Initializing
    
    @Override
    public void initialize(URL location, ResourceBundle resources)
    {
        // icons
        updateDatabaseIcon(false);
        // Each menu graphic gets its own ImageView, because one node can only sit in one place in
        // the scene graph.
        menuDatabaseConnect.setGraphic(createImageView(Images.DATABASE_CONNECTED));
        menuDatabaseDisconnect.setGraphic(createImageView(Images.DATABASE_DISCONNECTED));
        menuImport.setGraphic(createImageView(Images.IMPORT));
        menuExportDatabase.setGraphic(createImageView(Images.EXPORT_DB));
        menuData.setGraphic(createImageView(Images.DATA));
        menuDatabaseCommit.setGraphic(createImageView(Images.COMMIT));
        menuDatabaseRollback.setGraphic(createImageView(Images.ROLLBACK));
        menuMap.setGraphic(createImageView(Images.MAP));
        refreshMap.setGraphic(createImageView(Images.REFRESH_MAP));
        mapRatio.setGraphic(createImageView(Images.RATIO));
        menuLog.setGraphic(createImageView(Images.LOG));
        showLog.setGraphic(createImageView(Images.VIEW));
        
        // FXMLLoader calls initialize after it injects the @FXML fields. The handlers that use
        // statusData depend on it being created here.
        statusData = new StatusData();
        jobsBox.setVisible(false);
        // The informator hides jobsBox when the count reaches zero and otherwise shows the count.
        JobsMonitor.INSTANCE.registerInformator(new JobsInformator(jobsInfo));
        
        treeLogView = new TreeView<>();
        treeLogView.setPrefSize(300, 200);
        // From here on, every log event also goes into the tree that onShowLog displays.
        Logger.INSTANCE.addLogHandler(new TreeViewLog(treeLogView));
        
        mainBox.widthProperty().addListener((observable, oldValue, newValue) ->
       {
           // The full window width goes to the content box, the canvas node and mapCanvas, and
           // then the last image is redrawn at the new size.
           double actualWidth = newValue.doubleValue();
           contentBox.setPrefWidth(actualWidth);
           mapImage.setWidth(actualWidth);
           mapCanvas.setCanvasWidth(actualWidth);
           mapCanvas.drawOnCanvas(Map.INSTANCE.getLastImage());
       });
        
        mainBox.heightProperty().addListener((observable, oldValue, newValue) ->
        {
            // The menu bar height is subtracted, and the result is clamped at zero. For example, a
            // 600 px window with a 30 px menu bar leaves 570, and a menu bar taller than the
            // window gives 0.
            double actualHeight = newValue.doubleValue() - menuBox.getHeight();
            actualHeight = actualHeight < 0 ? 0 : actualHeight;
            contentBox.setPrefHeight(actualHeight);
            mapImage.setHeight(actualHeight);
            mapCanvas.setCanvasHeight(actualHeight);
            mapCanvas.drawOnCanvas(Map.INSTANCE.getLastImage());
        });
        
        // One MapZooming records the cursor position on every MOUSE_MOVED. A scroll then zooms
        // around the last recorded point, with the sign of deltaY choosing the direction.
        MapZooming mapZooming = new MapZooming();
        mapImage.addEventHandler(ScrollEvent.SCROLL, event -> mapZooming.zoom(event.getDeltaY(), false));
        mapImage.addEventHandler(MouseEvent.MOUSE_MOVED, mapZooming);
        // Gets every mouse event type and sorts out press, drag and release itself.
        mapImage.addEventHandler(MouseEvent.ANY, new MapMouseEvent());
        
        mapCanvas = new MapCanvas(mapImage.getGraphicsContext2D());
    
        saveMap.setGraphic(createImageView(Images.SAVE));
        saveMap.setOnAction(event ->
        {
            try
            {
                Map.INSTANCE.saveImage();
            }
            catch (IOException ex)
            {
                Logger.INSTANCE.log(LogLevel.EXCEPTION, "Could not save image", ex);
            }
        });
        
        restartView.setGraphic(createImageView(Images.REFRESH_MAP));
        restartView.setOnAction(event ->
        {
            // Uses the configured default zoom factor, with 1.5 passed as the fallback. Setting
            // the slider fires the listener below, which pushes the value to Map before the reset
            // and refresh.
            zoomFactor.setValue(DataParser.parseToDouble(Configuration.INSTANCE.getProperty(Configuration.MAPVIEWER_DEFAULT_ZOOM_FACTOR_KEY), 1.5));
            Map.INSTANCE.reset();
            onRefreshMap();
        });
        
        zoomFactor.valueProperty().addListener((observable, oldValue, newValue) -> Map.INSTANCE.setZoomFactor(newValue.doubleValue()));
        
        exceptionDialogs.setGraphic(createImageView(Images.EXCEPTION));
        // Sets a static flag, so it switches exception dialogs for the whole application.
        exceptionDialogs.setOnAction(event -> ExceptionDialogHandler.handlerEnabled = exceptionDialogs.isSelected());
    
        // Changes exceptionIndicator when events are logged at LogLevel.EXCEPTION.
        Logger.INSTANCE.addLogHandler(new ExceptionImageIndicator(Images.EXCEPTION, exceptionIndicator, LogLevel.EXCEPTION));
    }
    
    //endregion
    
    //region Inner logic methods
    
    public INotifiable getMapRedrawEvent()
    {
        // Returns a fresh MapRedraw, so other components can trigger a refresh through
        // INotifiable.
        return new MapRedraw();
    }
    
    /**
     * Opens dialog to connect to database.
     * @return - returns true if is connected to database, otherwise false.
     */
    private boolean connectToDatabase()
    {
        // When already connected, no dialog opens and the method returns true straight away.
        if (!statusData.isConnected())
        {
            ConnectDialog connectDialog = new ConnectDialog();
            
            try
            {
                statusData.setConnectionMetadata(connectDialog.processDialog());
                // run is called directly, not as a job, so the connect attempt finishes before
                // isConnected is read below. A failed attempt is only logged by ConnectRunnable.
                new ConnectRunnable(statusData.getConnectionMetadata()).run();
            }
            catch (DialogBase.DialogClosedException ex)
            {
                Logger.INSTANCE.log(LogLevel.INFO, "Connect dialog closed by user", ex);
            }
        }
        
        return statusData.isConnected();
    }
    
    /**
     * Action on database commit. Registers new thread into jobs monitor.
     */
    public void onDatabaseCommit()
    {
        // Runs as a job under DB_KEY, the same key that export uses.
        IMultipleThreadHandler threadHandler = new MultipleThreadAsync("Committing database", new DatabaseCommit());
        JobsMonitor.INSTANCE.registerThread(DB_KEY, threadHandler, true);
    }
    
    public void onDatabaseRollback()
    {
        IMultipleThreadHandler threadHandler = new MultipleThreadAsync("Rollbacking database", new DatabaseRollback());
        JobsMonitor.INSTANCE.registerThread(DB_KEY, threadHandler, true);
    }
    
    /**
     * Exports stored graph into database.
     */
    private void export()
    {
        // Export needs imported data, a built graph and a connection. connectToDatabase may open
        // the connect dialog, and closing it stops the export here.
        if (!statusData.isDataImported())
        {
            Logger.INSTANCE.log(LogLevel.INFO_DIALOG, "Import data first");
            return;
        }
        
        // The graph is stored by the merging and building job, which may still be running.
        if (statusData.getGraph() == null)
        {
            Logger.INSTANCE.log(LogLevel.INFO_DIALOG, "Graph not built yet");
            return;
        }
        
        if (!connectToDatabase())
        {
            return;
        }
        
        // All four table names come from configuration. The micro and macro tables are truncated
        // and filled separately.
        String tableNodesMicro = Configuration.INSTANCE.getProperty(Configuration.TABLE_NODES_MICRO_KEY);
        String tableLinksMicro = Configuration.INSTANCE.getProperty(Configuration.TABLE_LINKS_MICRO_KEY);
        String tableNodesMacro = Configuration.INSTANCE.getProperty(Configuration.TABLE_NODES_MACRO_KEY);
        String tableLinksMacro = Configuration.INSTANCE.getProperty(Configuration.TABLE_LINKS_MACRO_KEY);
        
        // A relative File, so the script is looked up in the process working directory.
        TableStructureCreator tableStructureCreator = new TableStructureCreator(new File("ddlScript.sql"));
        TableTruncator linksMicroTruncator = new TableTruncator(tableLinksMicro);
        TableTruncator linksMacroTruncator = new TableTruncator(tableLinksMacro);
        TableTruncator nodesMicroTruncator = new TableTruncator(tableNodesMicro);
        TableTruncator nodesMacroTruncator = new TableTruncator(tableNodesMacro);
        
        String vertexExportCommandMicro = "insert into %s (node_id, node_type, node_name, active, geometry_column) values (?,?,?,?,?)";
        String edgeExportCommandMicro = "insert into %s (link_id, start_node_id, end_node_id, geometry_column, cost_column, bidirected, active, link_name) values (?,?,?,?,?,?,?,?)";
        
        // Each template has one %s that receives the table name. For example, a micro nodes table
        // T gives "insert into T (node_id, ...) values (?,?,?,?,?)".
        vertexExportCommandMicro = String.format(vertexExportCommandMicro, tableNodesMicro);
        edgeExportCommandMicro = String.format(edgeExportCommandMicro, tableLinksMicro);
        
        // The macro commands come from the formatted micro text. replaceAll treats the micro table
        // name as a regular expression and replaces every place it matches in the command.
        String vertexExportCommandMacro = vertexExportCommandMicro.replaceAll(tableNodesMicro, tableNodesMacro);
        String edgeExportCommandMacro = edgeExportCommandMicro.replaceAll(tableLinksMicro, tableLinksMacro);
        
        Collection<String> microCommands = Arrays.asList(vertexExportCommandMicro, edgeExportCommandMicro);
        Collection<String> macroCommands = Arrays.asList(vertexExportCommandMacro, edgeExportCommandMacro);
        
        DatabaseExportRunnable databaseExporterMicro = new DatabaseExportRunnable(statusData.getGraph(), microCommands);
        // The macro exporter gets the simplified form of the same graph. The micro exporter gets
        // the graph as it was built.
        DatabaseExportRunnable databaseExporterMacro = new DatabaseExportRunnable(statusData.getGraph().simplify(), macroCommands);
        
        // The wrapper receives the stages in this order: DDL structure creation, then the four
        // truncations joined under "Truncating", then the two exports joined under "Exporting".
        SequentialThreadsWrapper sequentialThreadsWrapper =
                new SequentialThreadsWrapper("Exporting into database",
                        tableStructureCreator,
                        new MultipleThreadJoiner("Truncating", linksMicroTruncator, nodesMicroTruncator, linksMacroTruncator, nodesMacroTruncator),
                        new MultipleThreadJoiner("Exporting", databaseExporterMicro, databaseExporterMacro));
    
        JobsMonitor.INSTANCE.registerThread(DB_KEY, sequentialThreadsWrapper, true);
    }
    
    /**
     * This switches the given node between the wait cursor and the default cursor. The map jobs
     * call it from their own threads, so the change is posted to the FX thread.
     */
    private void waitingCursor(Node whichNode, boolean waiting)
    {
        Platform.runLater(() -> whichNode.setCursor(waiting ? Cursor.WAIT : Cursor.DEFAULT));
    }
    
    //endregion
    
    //region Other (helper) methods
    
    private void updateDatabaseIcon(boolean connected)
    {
        Platform.runLater(()->
        {
            Image image = connected ? Images.DATABASE_CONNECTED : Images.DATABASE_DISCONNECTED;
            menuDatabase.setGraphic(createImageView(image));
        });
    }
    
    /**
     * Creates ImageView from given Image.
     * @param image - Image to create ImageView from.
     * @return - ImageView consisting of given Image.
     */
    @lombok.NonNull private ImageView createImageView(@NonNull Image image)
    {
        // Every menu icon is scaled to a 20 by 20 pixel box.
        double dimension = 20d;
        ImageView imageView = new ImageView(image);
        imageView.setFitWidth(dimension);
        imageView.setFitHeight(dimension);
        return imageView;
    }
    
    //endregion
    
    //region Inner classes
    
    @RequiredArgsConstructor
    private class JobsInformator implements Informable
    {
        private final Labeled node;
        
        @Override
        public void countInfo(int count)
        {
            // The label and box are changed on the FX thread, whichever thread reports the count.
            Platform.runLater(() ->
                {
                    // A count of 0 hides the whole box. A count of 3 shows "3 jobs running".
                    if (count == 0)
                    {
                        jobsBox.setVisible(false);
                    }
                    else
                    {
                        jobsBox.setVisible(true);
                        node.setText(String.format("%d jobs running", count));
                    }
                });
        }
    }
    
    private class ConnectRunnable implements Runnable
    {
        private final ConnectionMetadata connectionMetadata;
    
        public ConnectRunnable(ConnectionMetadata connectionMetadata)
        {
            this.connectionMetadata = connectionMetadata;
        }
    
        @Override
        public void run()
        {
            try
            {
                // The icon only switches to connected when addConnection returns. If it throws
                // SQLException, the icon stays as it was and the error is logged.
                synchronized (OracleConnector.INSTANCE)
                {
                    OracleConnector.INSTANCE.addConnection(connectionMetadata);
                    updateDatabaseIcon(true);
                }
            }
            catch (SQLException ex)
            {
                Logger.INSTANCE.log(LogLevel.EXCEPTION, "Error connecting to database", ex);
            }
        }
    }
    
    private class MergingBuildingRunnable implements Runnable
    {
        private final ImportDataWrapper dataWrapper;

        public MergingBuildingRunnable(ImportDataWrapper dataWrapper)
        {
            this.dataWrapper = dataWrapper;
        }

        @Override
        public void run()
        {
            // Merges the imported data, then builds the graph and stores it in statusData. Until
            // this finishes, export reports that the graph is not built yet.
            ProcessDataWrapper processDataWrapper = new MergeData(dataWrapper).merge();
            statusData.setGraph(Building.generateGraph(processDataWrapper));

            Logger.INSTANCE.log(LogLevel.INFO, "Graph built");
        }
    }
    
    @RequiredArgsConstructor
    private class MapRedraw implements Runnable, INotifiable
    {
        @Override
        public void run()
        {
            // Reads the canvas size and fetches the image on the job thread. Only the drawing is
            // posted back to the FX thread.
            Runnable runnable = () ->
            {
                try
                {
                    // The size comes from mapImage, which the size listeners in initialize keep
                    // equal to the window area below the menu bar.
                    Map.INSTANCE.setDimensions(mapImage.getWidth(), mapImage.getHeight());
                    Image image = Map.INSTANCE.getImage();
                    Platform.runLater(() -> mapCanvas.drawOnCanvas(image));
                }
                catch (Exception ex)
                {
                    Logger.INSTANCE.log(LogLevel.EXCEPTION, "Could not obtain mapviewer data", ex);
                }
            };
            
            MapOperation mapOperation = new MapOperation(runnable);
            // Wrapped in MapOperation, so the map shows the wait cursor while the image is
            // fetched.
            JobsMonitor.INSTANCE.registerThread(MAP_RELOAD_KEY, new MultipleThreadAsync("Map refreshing", mapOperation), true);
        }
    
        @Override public void invoke()
        {
            // Invoking the notifier simply schedules a new redraw job.
            run();
        }
    }
    
    private class DatabaseExportRunnable implements Runnable
    {
        private final Graph<IGraphNode, Double> graph;
        private final Collection<String> commands;
    
        public DatabaseExportRunnable(Graph<IGraphNode, Double> graph, Collection<String> commands)
        {
            this.graph = graph;
            this.commands = commands;
        }
    
        @Override
        public void run()
        {
            try
            {
                // The connection metadata is read when the job runs, not when the runnable is
                // built.
                new DatabaseExport(graph).exportToDatabase(statusData.getConnectionMetadata(), commands);
            }
            catch (SQLException ex)
            {
                Logger.INSTANCE.log(LogLevel.EXCEPTION, "Could not export into database", ex);
            }
        }
    }
    
    private class DatabaseCommit implements Runnable
    {
        @Override
        public void run()
        {
            // The connection is checked when the job runs. Without one, only a message is logged.
            if (statusData.isConnected())
            {
                OracleConnector.INSTANCE.commitAll();
                Logger.INSTANCE.log(LogLevel.INFO, "Database commited");
            }
            else
            {
                Logger.INSTANCE.log(LogLevel.INFO, "Connect to database first");
            }
        }
    }
    
    private class DatabaseRollback implements Runnable
    {
        @Override
        public void run()
        {
            if (statusData.isConnected())
            {
                OracleConnector.INSTANCE.rollBackAll();
                Logger.INSTANCE.log(LogLevel.INFO, "Database rollbacked");
            }
            else
            {
                Logger.INSTANCE.log(LogLevel.INFO, "Connect to database first");
            }
        }
    }
    
    @RequiredArgsConstructor
    private class TableTruncator implements Runnable
    {
        private final String table;
    
        @Override
        public void run()
        {
            try
            {
                // Uses the current connection metadata. A failure is logged with the table name
                // and does not stop this runnable's thread.
                TableOperations.truncateTable(table, statusData.getConnectionMetadata());
                Logger.INSTANCE.log(LogLevel.INFO, String.format("Table %s truncated", table));
            }
            catch (SQLException ex)
            {
                Logger.INSTANCE.log(LogLevel.EXCEPTION, String.format("Table %s could not be truncated", table), ex);
            }
        }
    }
    
    @RequiredArgsConstructor
    private class TableStructureCreator implements Runnable
    {
        private final File file;
    
        @Override
        public void run()
        {
            try
            {
                TableOperations.createStructure(file, statusData.getConnectionMetadata());
                Logger.INSTANCE.log(LogLevel.INFO, "Structure created");
            }
            catch (SQLException ex)
            {
                // A single SQLException message covers both an already existing structure and a
                // real failure.
                Logger.INSTANCE.log(LogLevel.EXCEPTION, "Structure already created or failed", ex);
            }
            catch (IOException ex)
            {
                Logger.INSTANCE.log(LogLevel.EXCEPTION, "Could not read DDL script file", ex);
            }
        }
    }
    
    @RequiredArgsConstructor
    private class MapOperation implements Runnable
    {
        private final Runnable runnable;
        
        @Override
        public void run()
        {
            // If the wrapped runnable throws, the reset below is skipped. That is why the zoom and
            // pan runnables also reset the cursor in their finally blocks.
            waitingCursor(mapImage, true);
            runnable.run();
            waitingCursor(mapImage, false);
        }
    }
    
    private class MapZooming implements EventHandler<MouseEvent>
    {
        /**
         * x1 and y1 are the last cursor position, or the corner where a rectangle started. x2 and
         * y2 are only set for rectangle zoom.
         */
        private double x1;
        private double y1;
        private double x2;
        private double y2;
    
        private void zoom(double delta, boolean zoomingRectangle)
        {
            Runnable zoomRunnable = () ->
            {
                try
                {
                    if (zoomingRectangle)
                    {
                        Map.INSTANCE.zoom(x1, y1, x2, y2);
                    }
                    else
                    {
                        // Only the sign of delta matters here. A wheel deltaY of -40 passes true,
                        // and +40 passes false.
                        Map.INSTANCE.zoom(x1, y1, delta < 0);
                    }
    
                    // run does not draw here. It registers the separate fetch-and-draw job under
                    // MAP_RELOAD_KEY.
                    new MapRedraw().run();
                }
                catch (Exception ex)
                {
                    Logger.INSTANCE.log(LogLevel.EXCEPTION, "Could not zoom map", ex);
                }
                finally
                {
                    waitingCursor(mapImage, false);                
                }
            };
        
            MapOperation mapOperation = new MapOperation(zoomRunnable);
            JobsMonitor.INSTANCE.registerThread(MAP_KEY, new MultipleThreadAsync("Zooming map", mapOperation), true);
        }
    
        @Override
        public void handle(MouseEvent event)
        {
            // Only records the position. The zooming itself is triggered by the scroll handler.
            x1 = event.getX();
            y1 = event.getY();
        }
    }
    
    @RequiredArgsConstructor
    private class MapPanning implements Runnable
    {
        private final double x;
        private final double y;
    
        @Override
        public void run()
        {
            Runnable movingRunnable = () ->
            {
                try
                {
                    // Moves the map to the given canvas point, then queues a redraw.
                    Map.INSTANCE.moveMap(x, y);
                    new MapRedraw().run();
                }
                catch (Exception ex)
                {
                    Logger.INSTANCE.log(LogLevel.EXCEPTION, "Could not pan the map", ex);
                }
                finally
                {
                    waitingCursor(mapImage, false);
                }
            };
            
            MapOperation mapOperation = new MapOperation(movingRunnable);
            JobsMonitor.INSTANCE.registerThread(MAP_KEY, new MultipleThreadAsync("Panning the map", mapOperation), true);
        }
    }
    
    private class MapMouseEvent implements EventHandler<MouseEvent>
    {
        private double startX;
        private double startY;
        private boolean dragged;
    
        @Override
        public void handle(MouseEvent event)
        {
            EventType<? extends MouseEvent> eventType = event.getEventType();
            MouseButton mouseButton = event.getButton();
        
            // The press point is the origin for both the drag offset and the zoom rectangle.
            if (eventType.equals(MouseEvent.MOUSE_PRESSED))
            {
                startX = event.getX();
                startY = event.getY();
            }
            else if (eventType.equals(MouseEvent.MOUSE_DRAGGED))
            {
                // Marks the gesture as a drag, so a release can tell it apart from a plain click.
                dragged = true;
            
                if (mouseButton.equals(MouseButton.PRIMARY)) // move mouse panning
                {
                    // While dragging with the primary button, the last image is drawn shifted by
                    // the drag offset, without fetching new map data.
                    mapCanvas.setDeltaX(event.getX() - startX);
                    mapCanvas.setDeltaY(event.getY() - startY);
                    mapCanvas.drawOnCanvas(Map.INSTANCE.getLastImage());
                    
                    mapImage.setCursor(Cursor.MOVE);
                }
                else if (mouseButton.equals(MouseButton.SECONDARY)) // zoom rectangle
                {
                    // While dragging with the secondary button, the last image is redrawn and the
                    // rectangle from the press point to the cursor is drawn over it.
                    mapImage.setCursor(Cursor.CROSSHAIR);
                    mapCanvas.drawOnCanvas(Map.INSTANCE.getLastImage());
                    mapCanvas.drawRectOnCanvas(startX, startY, event.getX(), event.getY());
                }
            }
            else if (eventType.equals(MouseEvent.MOUSE_RELEASED))
            {
                if (mouseButton.equals(MouseButton.PRIMARY))
                {
                    // The offset is read before being cleared, so the next draws are not shifted.
                    double deltaX = mapCanvas.getDeltaX();
                    double deltaY = mapCanvas.getDeltaY();
                
                    double centerX = mapImage.getWidth() / 2;
                    double centerY = mapImage.getHeight() / 2;
                
                    mapCanvas.setDeltaX(0);
                    mapCanvas.setDeltaY(0);
                
                    // After a drag, the new center is the canvas center minus the offset. On an
                    // 800x600 canvas, a drag of (+100, -50) gives (300, 350). A plain click uses
                    // the clicked point.
                    double x = dragged ? centerX - deltaX : event.getX();
                    double y = dragged ? centerY - deltaY : event.getY();
                
                    new MapPanning(x, y).run();
                }
                else if (mouseButton.equals(MouseButton.SECONDARY))
                {
                    // A secondary click without dragging only resets the cursor.
                    if (dragged)
                    {
                        // A separate MapZooming is used, so the scroll handler's recorded cursor
                        // position is not overwritten. The delta of 1 is ignored in rectangle
                        // mode.
                        MapZooming zooming = new MapZooming();
                        zooming.x1 = startX;
                        zooming.y1 = startY;
                        zooming.x2 = event.getX();
                        zooming.y2 = event.getY();
                    
                        zooming.zoom(1, true);
                    }
                }
            
                // Every release resets the cursor and the drag flag, whichever button was used.
                mapImage.setCursor(Cursor.DEFAULT);
                dragged = false;
            }
        }
    }
    
    /**
     * The imported flag is set through this notifier, separately from graph building. Export
     * checks this flag and then that the graph is built before reading it.
     */
    private class DataImportedNotifier implements INotifyWithData<Boolean>
    {
        @Override
        public void notifyWithData(Boolean imported)
        {
            // Only the flag is set here. The graph is stored separately by the merge-and-build
            // job.
            statusData.setDataImported(imported);
        }
    }
    
    private class OnImportFinished implements INotifyWithData<ImportDataWrapper>
    {
        @Override
        public void notifyWithData(ImportDataWrapper dataWrapper)
        {
            Logger.INSTANCE.log(LogLevel.INFO, "All data imported");
            
            String jobName = "Merging and building graph";
            // The merge and build runs as a job under DATA_BUILDING_KEY, so the import dialog's
            // thread does not wait for it.
            MultipleThreadAsync mergingBuildingThread = new MultipleThreadAsync(jobName, new MergingBuildingRunnable(dataWrapper));
            JobsMonitor.INSTANCE.registerThread(DATA_BUILDING_KEY, mergingBuildingThread, true);
        }
    }
    
    //endregion
}
