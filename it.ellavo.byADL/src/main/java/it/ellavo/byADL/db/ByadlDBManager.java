/*
 * Keeps the byADL metamodel repository in an SQLite file named byadl.db at the workspace root, and
 * creates that file with its three tables when the constructor finds it missing. Callers get a
 * PreparedStatement from prepareStatement, bind its values, then pass it to executeSelectQuery,
 * executeInsertQuery or executeDeleteQuery. Statements run on the connection held in the
 * connection field, which is opened on first use and reused by every later prepareStatement call.
 * The JDBC URL is computed once in the constructor, while byadlDbExists and getDbPath rebuild the
 * file path from the workspace on each call.
 */
package it.ellavo.byADL.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * byadl.db management class
 * 
 * 
 */
public class ByadlDBManager {

    /**
     * File name joined to the workspace root path by the constructor, byadlDbExists and getDbPath,
     * so all three point at the same file.
     */
    private String dbName = "byadl.db";
    private String connectionString = "";
    /**
     * Null until the first prepareStatement call; after that, every statement handed out belongs
     * to this one connection.
     */
    private Connection connection;

    /**
     * Constructor; initialize the class
     */
    public ByadlDBManager() {

        // The workspace root's URI path gives the directory, so a workspace at /home/u/ws yields
        // jdbc:sqlite:/home/u/ws/byadl.db.
        String workspacePath = ResourcesPlugin.getWorkspace().getRoot()
                .getLocationURI().getPath();
        connectionString = "jdbc:sqlite:" + workspacePath + "/" + this.dbName;

        // The schema is created only when the file is absent; an existing file is used as it is,
        // and its tables are never re-created or altered here.
        if (!this.byadlDbExists())
            this.createByadlDB();

    }

    /**
     * Create byadl.db file in workspace
     */
    public void createByadlDB() {

        // create byadl.db
        try {
            // Loading the driver class registers it with DriverManager so the jdbc:sqlite: URL can
            // be resolved; every method repeats this before connecting.
            Class.forName("org.sqlite.JDBC");
            // Opening an SQLite connection creates the database file if it does not exist, which
            // is what makes byadlDbExists true from then on.
            Connection conn = DriverManager
                    .getConnection(this.connectionString);
            Statement stat = conn.createStatement();
            // The tables are created in the order metamodel, tag, file; if one statement throws,
            // the ones after it do not run.
            stat.executeUpdate(ByadlDBQueryConstants.CREATE_METAMODEL_TABLE);
            stat.executeUpdate(ByadlDBQueryConstants.CREATE_TAGS_METAMODELS_TABLE);
            stat.executeUpdate(ByadlDBQueryConstants.CREATE_FILE_TABLE);
            conn.close();
        } catch (Exception e) {
            // The failure is shown in a dialog and printed, not rethrown, so the constructor
            // returns normally even when no schema was created.
            MessageDialog
                    .openError(
                            PlatformUI.getWorkbench().getDisplay()
                                    .getActiveShell(),
                            "Error in byADL",
                            "An error occurred while creating the byADL Metamodels Repository.\n\nException Message: "
                                    + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Execute a select prepared statements and return a result set
     * 
     * @param stmt
     * @return ResultSet
     * @throws Exception
     */
    public ResultSet executeSelectQuery(PreparedStatement stmt)
            throws Exception {
        Class.forName("org.sqlite.JDBC");
        Connection conn = DriverManager.getConnection(this.connectionString);

        // The query runs on the shared connection the statement was prepared on, so closing conn
        // afterwards leaves the returned ResultSet readable.
        ResultSet resultSet = stmt.executeQuery();
        conn.close();

        return resultSet;

    }

    /**
     * Execute an insert prepared statement.
     * 
     * @param stmt
     * @return
     * @throws Exception
     */
    public String executeInsertQuery(PreparedStatement stmt) throws Exception {
        Class.forName("org.sqlite.JDBC");
        Connection conn = DriverManager.getConnection(this.connectionString);

        stmt.execute();

        conn.close();
        // Always returns the empty string, which carries no row id or status; Metamodel.persist
        // hands this value straight back to its caller.
        return "";
    }

    /**
     * Execute an delete prepared statement.
     * 
     * @param stmt
     * @throws Exception
     */
    public void executeDeleteQuery(PreparedStatement stmt) throws Exception {
        Class.forName("org.sqlite.JDBC");
        Connection conn = DriverManager.getConnection(this.connectionString);

        stmt.execute();

        conn.close();

    }

    /**
     * Prepare a statement with a given query (without set it's values)
     * 
     * @param sql
     * @return
     * @throws Exception
     */
    public PreparedStatement prepareStatement(String sql) throws Exception {
        // Every statement shares one connection, opened on first use, so a result set still open
        // does not lock the database against the next write. The execute methods open and close
        // a separate connection of their own.
        Class.forName("org.sqlite.JDBC");
        if (connection == null)
            connection = DriverManager.getConnection(this.connectionString);

        return connection.prepareStatement(sql);
    }

    public void testBlob() {
        try {
            Class.forName("org.sqlite.JDBC");
            Connection conn = DriverManager.getConnection(this.connectionString);
            conn.setAutoCommit(false);
            String sql = "INSERT INTO file (name, type, id_metamodel, resource, description) VALUES (?, ?, ?, ?, ?)";

            PreparedStatement stmt;

            stmt = conn.prepareStatement(sql);

            stmt.setString(1, "test2");
            stmt.setString(2, "typeAA");
            stmt.setString(3, "5");

            File file = new File(
                    "/C:/eclipseEllavo/runtime-byADL.product/it.ellavo.testsICSE2011/metamodels/realTime.ecore");
            FileInputStream is = new FileInputStream(file);
            byte[] b = new byte[(int) file.length()];
            is.read(b);
            is.close();
            stmt.setBytes(4, b);
            stmt.setString(5, "descr");
            stmt.execute();
            conn.commit();
            conn.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void testGetBLOB() throws Exception {
        Class.forName("org.sqlite.JDBC");
        Connection conn = DriverManager.getConnection(this.connectionString);

        String sql = "SELECT id, blob FROM testBlob";
        PreparedStatement stmt = conn.prepareStatement(sql);

        ResultSet resultSet = stmt.executeQuery();

        while (resultSet.next()) {
            File file = new File("C:\\result.jar");
            FileOutputStream fos = new FileOutputStream(file);

            byte[] bytes = resultSet.getBytes(2);

            fos.write(bytes);
            fos.close();
        }

        conn.close();
    }

    /**
     * Check if byadl.db exists in the workspace
     * 
     * @return boolean
     */
    public boolean byadlDbExists() {
        // The path is rebuilt from the workspace root rather than parsed from connectionString.
        File byadlDBFile = new File(ResourcesPlugin.getWorkspace().getRoot()
                .getLocationURI().getPath()

                + "/" + this.dbName);

        return byadlDBFile.exists();
    }

    /**
     * Returns the byadl.db file's path
     * 
     * @return
     */
    public String getDbPath() {
        // When the database file is absent the result stays empty rather than null.
        String result = "";

        if (this.byadlDbExists()) {
            File byadlDBFile = new File(ResourcesPlugin.getWorkspace()
                    .getRoot().getLocationURI().getPath()

                    + "/" + this.dbName);

            // getPath returns the path exactly as it was built from the workspace URI path,
            // without making it canonical.
            result = byadlDBFile.getPath();
        }

        return result;
    }

}
