package it.ellavo.byADL.db;

/**
 * One row of the file table: a file attached to a metamodel.
 */
public class MetamodelFile {

}
