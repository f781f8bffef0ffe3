package it.ellavo.byADL.db;

import it.ellavo.byADL.plugin.WeaverByADLExtensionPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of the metamodel table. Its BLOB columns are materialised as temporary files when read.
 */
public class Metamodel {

    // Db fields
    private String id;
    private String name;

    /**
     * Stored in the "type" column, column 2, as a boolean.
     */
    private boolean composed;

    // TODO check if this is needed
    private File profileFile;
    private File metamodelFile;

    private Metamodel leftMetamodel;
    private Metamodel rightMetamodel;

    private File amwFile;
    private File amwPropFile;

    /**
     * None of the metamodel queries fill this list; fetchTags does. The no-argument constructor
     * leaves tags and files as empty lists.
     */
    private List<Tag> tags = new ArrayList<Tag>();

    private String description;

    private List<MetamodelFile> files = new ArrayList<MetamodelFile>();

    public Metamodel() {

    };

    /**
     * Lists are stored as passed, so a null list stays null.
     */
    public Metamodel(String id, String name, boolean composed, File profileFile,
            File metamodelFile, Metamodel leftMetamodel,
            Metamodel rightMetamodel, File amwFile, File amwPropFile,
            List<Tag> tags, String description, List<MetamodelFile> files) {
        super();
        this.id = id;
        this.name = name;
        this.composed = composed;
        this.profileFile = profileFile;
        this.metamodelFile = metamodelFile;
        this.leftMetamodel = leftMetamodel;
        this.rightMetamodel = rightMetamodel;
        this.amwFile = amwFile;
        this.amwPropFile = amwPropFile;
        this.tags = tags;
        this.description = description;
        this.files = files;
    }

    /**
     * Retrieve all metamodels' from db
     * 
     * @return
     */
    public static List<Metamodel> getAll() {
        ArrayList<Metamodel> result = new ArrayList<Metamodel>();
        try {

            // prepare statement
            PreparedStatement stmt = WeaverByADLExtensionPlugin.getPlugin()
                    .getDbManager()
                    .prepareStatement(ByadlDBQueryConstants.GET_ALL_METAMODELS);

            // execute query
            ResultSet rs = WeaverByADLExtensionPlugin.getPlugin().getDbManager()
                    .executeSelectQuery(stmt);

            // for each result, populate the resulting arrayList of metamodels
            while (rs.next()) {
                // A composed row triggers further queries for its left and right metamodels.
                result.add(getMetamodelFromResultSet(rs));
            }

            return result;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure returns the rows read so far, possibly none, never null.
        return result;
    }

    /**
     * Retrieve a metamodel by it's name
     * 
     * @param name
     *            metamodel's name
     * @return the retrieved metamodel
     */
    public static Metamodel getMetamodelByName(String name) {
        // When no row matches or on any exception the caller receives this empty Metamodel, not null.
        Metamodel result = new Metamodel();
        try {

            // prepare statement
            PreparedStatement stmt = WeaverByADLExtensionPlugin.getPlugin()
                    .getDbManager()
                    .prepareStatement(
                            ByadlDBQueryConstants.GET_METAMODEL_BY_NAME);

            stmt.setString(1, name);

            // execute query
            ResultSet rs = WeaverByADLExtensionPlugin.getPlugin().getDbManager()
                    .executeSelectQuery(stmt);

            if (rs.next())
                result = getMetamodelFromResultSet(rs);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Retrieve a metamodel by it's id
     * 
     * @param id
     *            metamodel's id
     * @return the retrieved metamodel
     */
    public static Metamodel getMetamodelById(String id) {
        // When no row matches or on any exception the caller receives this empty Metamodel, not null.
        Metamodel result = new Metamodel();
        try {

            // prepare statement
            PreparedStatement stmt = WeaverByADLExtensionPlugin.getPlugin()
                    .getDbManager()
                    .prepareStatement(ByadlDBQueryConstants.GET_METAMODEL_BY_ID);

            // set query values
            stmt.setString(1, id);

            // execute query
            ResultSet rs = WeaverByADLExtensionPlugin.getPlugin().getDbManager()
                    .executeSelectQuery(stmt);

            // populate resulting metamodel

            if (rs.next())
                result = getMetamodelFromResultSet(rs);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return result;
    }

    /**
     * Fetch this metamodels' tags.
     */
    public void fetchTags() {

        // Replaces the current list with a fresh one from the database.
        this.tags = Tag.getTags(this);

    }

    /**
     * Retrieve a metamodel from a result set
     * 
     * @param rs
     *            resulteSet obtained by a select query
     * @return the retrieved metamodel
     * @throws Exception
     */
    private static Metamodel getMetamodelFromResultSet(ResultSet rs)
            throws Exception {
        // Column indexes follow the select list: 1 name, 2 type, 3 profile, 4 ecore, 5 and 6 left
        // and right ids, 7 and 8 amw files, 9 description, 10 rowid.
        Metamodel result = new Metamodel();

        result.setName(rs.getString(1));
        result.setComposed(rs.getBoolean(2));

        FileOutputStream fos;

        // A null BLOB leaves the field null. A non-null one is copied to a new temp file that is
        // deleted when the JVM exits, so the File is usable only in this session.
        if (rs.getBytes(3) != null) {
            // create temp file
            File tmp = File.createTempFile("byadlTemp", null);
            tmp.deleteOnExit();
            fos = new FileOutputStream(tmp);
            byte[] bytes = rs.getBytes(3);
            fos.write(bytes);
            result.setProfileFile(tmp);
            fos.close();

        }

        if (rs.getBytes(4) != null) {
            // create temp file
            File tmp = File.createTempFile("byadlTemp", null);
            tmp.deleteOnExit();
            fos = new FileOutputStream(tmp);
            byte[] bytes = rs.getBytes(4);
            fos.write(bytes);
            result.setMetamodelFile(tmp);
            fos.close();
        }

        // The ids are read here in column order and resolved only at the end, after every column
        // of this row has been read.
        String leftId = rs.getString(5);
        String rightId = rs.getString(6);

        if (rs.getBytes(7) != null) {
            // create temp file
            File tmp = File.createTempFile("byadlTemp", null);
            tmp.deleteOnExit();
            fos = new FileOutputStream(tmp);
            byte[] bytes = rs.getBytes(7);
            fos.write(bytes);
            result.setAmwFile(tmp);
            fos.close();
        }

        if (rs.getBytes(8) != null) {
            // create temp file
            File tmp = File.createTempFile("byadlTemp", null);
            tmp.deleteOnExit();
            fos = new FileOutputStream(tmp);
            byte[] bytes = rs.getBytes(8);
            fos.write(bytes);
            result.setAmwPropFile(tmp);
            fos.close();
        }

        result.setDescription(rs.getString(9));
        // The rowid is kept as a string. Tags, deletes and parent references all use this value as
        // the id.
        result.setId(rs.getString(10));

        // Only composed metamodels load their parents. Each parent goes through getMetamodelById,
        // so composed parents load their own parents in turn.
        if (result.isComposed()) {
            result.setLeftMetamodel(getMetamodelById(leftId));
            result.setRightMetamodel(getMetamodelById(rightId));
        }

        return result;
    }

    /**
     * Persist this metamodel
     * 
     * @return the result of the insert query, or null on error
     */
    public String persist() {
        // Parameters 1 to 9 are bound in the column order of INSERT_METAMODEL.
        FileInputStream is;
        try {
            // prepare statement
            String sql = ByadlDBQueryConstants.INSERT_METAMODEL;
            PreparedStatement stmt = WeaverByADLExtensionPlugin.getPlugin()
                    .getDbManager().prepareStatement(sql);

            // set query values
            stmt.setString(1, name);
            stmt.setBoolean(2, composed);

            if (profileFile != null) {
                is = new FileInputStream(profileFile);
                // The buffer is sized to the file length and filled by a single read.
                byte[] b = new byte[(int) profileFile.length()];
                is.read(b);
                is.close();
                stmt.setBytes(3, b);
            } else {
                // An absent file is stored as SQL NULL, which getMetamodelFromResultSet reads back
                // as a null field.
                stmt.setNull(3, Types.NULL);
            }

            if (metamodelFile != null) {
                is = new FileInputStream(metamodelFile);
                byte[] b = new byte[(int) metamodelFile.length()];
                is.read(b);
                is.close();
                stmt.setBytes(4, b);
            } else {
                stmt.setNull(4, Types.NULL);
            }

            // A composed metamodel needs both leftMetamodel and rightMetamodel set. If either is
            // null, the exception is caught and persist returns null.
            if (composed) {
                stmt.setString(5, leftMetamodel.getId());
                stmt.setString(6, rightMetamodel.getId());
            } else {
                stmt.setNull(5, Types.NULL);
                stmt.setNull(6, Types.NULL);
            }

            if (amwFile != null) {
                is = new FileInputStream(amwFile);
                byte[] b = new byte[(int) amwFile.length()];
                is.read(b);
                is.close();
                stmt.setBytes(7, b);
            } else {
                stmt.setNull(7, Types.NULL);
            }

            if (amwPropFile != null) {
                is = new FileInputStream(amwPropFile);
                byte[] b = new byte[(int) amwPropFile.length()];
                is.read(b);
                is.close();
                stmt.setBytes(8, b);
            } else {
                stmt.setNull(8, Types.NULL);
            }
            if (description != null) {
                stmt.setString(9, description);
            } else {
                stmt.setNull(9, Types.NULL);
            }

            // Returns the empty string on success. The new rowid is not read back, so this
            // object's id is unchanged.
            return WeaverByADLExtensionPlugin.getPlugin().getDbManager()
                    .executeInsertQuery(stmt);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the composed
     */
    public boolean isComposed() {
        return composed;
    }

    /**
     * @param composed
     *            the composed to set
     */
    public void setComposed(boolean composed) {
        this.composed = composed;
    }

    /**
     * @return the profileFile
     */
    public File getProfileFile() {
        return profileFile;
    }

    /**
     * @param profileFile
     *            the profileFile to set
     */
    public void setProfileFile(File profileFile) {
        this.profileFile = profileFile;
    }

    /**
     * @return the metamodelFile
     */
    public File getMetamodelFile() {
        return metamodelFile;
    }

    /**
     * @param metamodelFile
     *            the metamodelFile to set
     */
    public void setMetamodelFile(File metamodelFile) {
        this.metamodelFile = metamodelFile;
    }

    /**
     * @return the leftMetamodel
     */
    public Metamodel getLeftMetamodel() {
        return leftMetamodel;
    }

    /**
     * @param leftMetamodel
     *            the leftMetamodel to set
     */
    public void setLeftMetamodel(Metamodel leftMetamodel) {
        this.leftMetamodel = leftMetamodel;
    }

    /**
     * @return the rightMetamodel
     */
    public Metamodel getRightMetamodel() {
        return rightMetamodel;
    }

    /**
     * @param rightMetamodel
     *            the rightMetamodel to set
     */
    public void setRightMetamodel(Metamodel rightMetamodel) {
        this.rightMetamodel = rightMetamodel;
    }

    /**
     * @return the tags
     */
    public List<Tag> getTags() {
        return tags;
    }

    /**
     * @param tags
     *            the tags to set
     */
    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the files
     */
    public List<MetamodelFile> getFiles() {
        return files;
    }

    /**
     * @param files
     *            the files to set
     */
    public void setFiles(List<MetamodelFile> files) {
        this.files = files;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the amwFile
     */
    public File getAmwFile() {
        return amwFile;
    }

    /**
     * @param amwFile
     *            the amwFile to set
     */
    public void setAmwFile(File amwFile) {
        this.amwFile = amwFile;
    }

    /**
     * @return the amwPropFile
     */
    public File getAmwPropFile() {
        return amwPropFile;
    }

    /**
     * @param amwPropFile
     *            the amwPropFile to set
     */
    public void setAmwPropFile(File amwPropFile) {
        this.amwPropFile = amwPropFile;
    }

    /**
     * Delete this metamodel, it's tags and files from the repository
     */
    public void deleteFromRepository() {
        // Rows are deleted in order: metamodel, then tags, then files, each in its own execution.
        // If one fails, the later deletes are skipped and earlier deletions stay.
        try {
            String sql = ByadlDBQueryConstants.DELETE_METAMODEL;
            PreparedStatement stmt = WeaverByADLExtensionPlugin.getPlugin()
                    .getDbManager().prepareStatement(sql);

            stmt.setString(1, this.id);

            WeaverByADLExtensionPlugin.getPlugin().getDbManager()
                    .executeDeleteQuery(stmt);

            sql = ByadlDBQueryConstants.DELETE_METAMODEL_TAGS;
            stmt = WeaverByADLExtensionPlugin.getPlugin().getDbManager()
                    .prepareStatement(sql);

            stmt.setString(1, this.id);

            WeaverByADLExtensionPlugin.getPlugin().getDbManager()
                    .executeDeleteQuery(stmt);

            sql = ByadlDBQueryConstants.DELETE_METAMODEL_FILES;
            stmt = WeaverByADLExtensionPlugin.getPlugin().getDbManager()
                    .prepareStatement(sql);

            stmt.setString(1, this.id);

            WeaverByADLExtensionPlugin.getPlugin().getDbManager()
                    .executeDeleteQuery(stmt);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
