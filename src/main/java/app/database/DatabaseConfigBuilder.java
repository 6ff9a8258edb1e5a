package app.database;

import app.model.TableSchema;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable holder that the loader fills and DatabaseConfig copies from.
 */
public class DatabaseConfigBuilder {

    /**
     * Database name for the specific use.
     */
    private String dbName;

    /**
     * The cases of tableNames, if not set, lower is the default, other option is
     * upper or keep.
     */
    private String cases;

    /**
     * The version of database
     */
    private int version;

    /**
     * mappings tags
     */
    private List<String> classNames;

    private String storage;

    /**
     * We could add class name to add a new table to db.
     *
     * @param className
     *            the full name of a class in the user project
     */
    public void addClassName(String className) {
        // Going through the getter means the first add seeds the list with TableSchema. The
        // default schema class therefore always comes first.
        getClassNames().add(className);
    }

    public String getCases() {
        return cases;
    }

    public List<String> getClassNames() {
        // A null or empty list receives TableSchema's canonical name, so callers never get an
        // empty list.
        if (classNames == null) {
            classNames = new ArrayList<>();
            classNames.add(TableSchema.class.getCanonicalName());
        }else if(classNames.isEmpty()){
            classNames.add(TableSchema.class.getCanonicalName());
        }
        return classNames;
    }

    public String getDbName() {
        return dbName;
    }

    public String getStorage() {
        return storage;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Set the cases of each table name to be lower cases or upper cases.
     * The cases should be "lower", "upper" or "keep".
     * @param cases The cases of table names which should be "lower", "upper" or "keep".
     */
    public void setCases(String cases) {
        this.cases = cases;
    }

    /**
     * Set the database name.
     * @param dbName DB name which will be used in the database creating.
     */
    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    /**
     * Set the version of the database.
     * @param version The database version.
     */
    public void setVersion(int version) {
        this.version = version;
    }
}
