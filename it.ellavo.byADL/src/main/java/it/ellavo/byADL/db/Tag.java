/*
 * Represents one tag on a metamodel as a pair of metamodel id and text value, stored as one row of
 * the tag table. persist inserts the pair through the plugin's database manager, and getTags
 * selects every row whose id_metamodel equals the given metamodel's id and builds a Tag from each.
 * The static strings give the predefined tag values. Database errors are printed and swallowed, so
 * getTags returns whatever it had collected before the failure, possibly an empty list.
 */
package it.ellavo.byADL.db;

import it.ellavo.byADL.plugin.WeaverByADLExtensionPlugin;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class Tag {

    // Predefined tags

    // adl tag
    public static String TAG_ADL = "adl";

    // customization tag
    public static String TAG_CUSTOMIZATION = "customization";

    // analysis tag
    public static String TAG_ANALYSIS = "analysis";

    // process
    public static String TAG_PROCESS = "process";

    // domain
    public static String TAG_DOMAIN = "domain";

    // view point
    public static String TAG_VIEWPOINT = "viewpoint";

    /**
     * Holds the metamodel's rowid as text, the same value Metamodel.getId returns, because that id
     * is bound into id_metamodel.
     */
    private String metamodelId;
    private String value;

    public Tag(String metamodelId, String value) {
        super();
        this.metamodelId = metamodelId;
        this.value = value;
    }

    public Tag() {

    }

    public void persist() {
        try {
            String sql = ByadlDBQueryConstants.INSERT_TAG;
            PreparedStatement stmt = WeaverByADLExtensionPlugin.getPlugin()
                    .getDbManager().prepareStatement(sql);

            stmt.setString(1, metamodelId);
            stmt.setString(2, value);

            WeaverByADLExtensionPlugin.getPlugin().getDbManager()
                    .executeInsertQuery(stmt);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Tag getTagFromResultSet(ResultSet rs) throws Exception {

        Tag result = new Tag();

        // Column positions follow GET_TAGS_FROM_METAMODEL, where 1 is id_metamodel and 2 is tag.
        result.setMetamodelId(rs.getString(1));
        result.setValue(rs.getString(2));

        return result;
    }

    /**
     * A metamodel whose id is null binds NULL, and id_metamodel = NULL matches no row in SQL, so
     * the list comes back empty.
     */
    public static ArrayList<Tag> getTags(Metamodel metamodel) {

        ArrayList<Tag> result = new ArrayList<Tag>();
        try {

            // prepare statement
            PreparedStatement stmt = WeaverByADLExtensionPlugin.getPlugin()
                    .getDbManager()
                    .prepareStatement(
                            ByadlDBQueryConstants.GET_TAGS_FROM_METAMODEL);

            // set query values
            stmt.setString(1, metamodel.getId());

            // execute query
            ResultSet rs = WeaverByADLExtensionPlugin.getPlugin().getDbManager()
                    .executeSelectQuery(stmt);

            // for each result, populate the resulting arrayList of tags
            while (rs.next()) {
                result.add(Tag.getTagFromResultSet(rs));
            }
            // Closing the statement also closes its result set, while the shared connection it was
            // prepared on stays open for later statements.
            stmt.close();

            return result;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * @return the metamodelId
     */
    public String getMetamodelId() {
        return metamodelId;
    }

    /**
     * @param metamodelId
     *            the metamodelId to set
     */
    public void setMetamodelId(String metamodelId) {
        this.metamodelId = metamodelId;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value
     *            the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // A Tag prints as its text, so one built with value adl prints adl, and one with no value
        // set gives null.
        return value;
    }
}
