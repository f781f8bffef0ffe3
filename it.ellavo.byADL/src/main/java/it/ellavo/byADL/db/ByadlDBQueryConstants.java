/*
 * Holds the SQL text for the byADL SQLite schema and its queries, as public static strings used by
 * ByadlDBManager, Metamodel and Tag. The tables declare column names without types, which SQLite
 * accepts. Every metamodel select lists the nine stored columns followed by rowid, so result
 * column 10 is the row id that tag and file rows refer to through id_metamodel.
 */
package it.ellavo.byADL.db;

/**
 * byADL DB queries
 * 
 */
public class ByadlDBQueryConstants {

    public static String CREATE_METAMODEL_TABLE = "CREATE TABLE metamodel (name, "
            + "type, "
            + "profile_file, "
            + "ecore_file, "
            + "left_metamodel_id, "
            + "right_metamodel_id, "
            + "a0_amw, "
            + "a0_amw_prop, " + "description)";

    public static String CREATE_FILE_TABLE = "CREATE TABLE file (name, type, id_metamodel, resource, description)";

    public static String CREATE_TAGS_METAMODELS_TABLE = "CREATE TABLE tag (id_metamodel, tag)";

    /**
     * Metamodel reads this result by position (1 name through 9 description, then 10 rowid), so
     * reordering these columns changes what each field receives.
     */
    public static String GET_ALL_METAMODELS = "SELECT name, type, profile_file, ecore_file, "
            + "left_metamodel_id, right_metamodel_id, a0_amw, a0_amw_prop, description, rowid FROM metamodel";

    public static String GET_METAMODEL_BY_NAME = "SELECT name, type, profile_file, ecore_file, "
            + "left_metamodel_id, right_metamodel_id, a0_amw, a0_amw_prop, description, rowid FROM metamodel WHERE name = ?";

    public static String GET_METAMODEL_BY_ID = "SELECT name, type, profile_file, ecore_file, "
            + "left_metamodel_id, right_metamodel_id, a0_amw, a0_amw_prop, description, rowid FROM metamodel WHERE rowid = ?";

    public static String INSERT_METAMODEL = "INSERT INTO metamodel"
            + " (name, type, profile_file, ecore_file, left_metamodel_id, right_metamodel_id, a0_amw, a0_amw_prop, description)"
            + "values (?, ?, ?, ?, ?, ?, ?, ?, ?)";

    public static String INSERT_TAG = "INSERT INTO tag"
            + " (id_metamodel, tag) values (?, ?)";

    /**
     * SQLite table names are case-insensitive, so TAG here names the tag table.
     */
    public static String GET_TAGS_FROM_METAMODEL = "SELECT id_metamodel, tag FROM TAG WHERE id_metamodel = ?";

    /**
     * Metamodel rows are matched by rowid, while the two deletes below match tag and file rows on
     * id_metamodel.
     */
    public static String DELETE_METAMODEL = "DELETE FROM metamodel WHERE rowid = ?";

    public static String DELETE_METAMODEL_TAGS = "DELETE FROM tag WHERE id_metamodel = ?";

    public static String DELETE_METAMODEL_FILES = "DELETE FROM file WHERE id_metamodel = ?";

}
