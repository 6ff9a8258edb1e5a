package app.database;

import android.text.TextUtils;

import app.database2.DbVersionPrefs;
import app.exception.Decryptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton holding the database settings, filled from DatabaseConfigLoader on
 * first access.
 */
public final class DatabaseConfig {

    /**
     * The singleton instance.
     */
    private static DatabaseConfig instance;

    /**
     * Set once the singleton instance has been created and filled.
     */
    private static volatile boolean initialized;

    /**
     * Database name for the specific use.
     */
    private String dbName;

    /**
     * Version name compared against the stored database version.
     */
    private String currentVersionName;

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

    public static DatabaseConfig getInstance() {
        if (!initialized) {
            // The second null check inside the lock keeps two threads from both creating and
            // filling an instance.
            synchronized (DatabaseConfig.class) {
                if (instance == null) {
                    instance = new DatabaseConfig();
                    initFromConfig();
                    initialized = true;
                }
            }
        }
        return instance;
    }

    private static void initFromConfig() {
        // Sets the name, version, class names, cases and storage. currentVersionName is not set
        // here.
        DatabaseConfigBuilder builder = DatabaseConfigLoader.load();
        instance.setDbName(builder.getDbName());
        instance.setVersion(builder.getVersion());
        instance.setClassNames(builder.getClassNames());
        instance.setCases(builder.getCases());
        instance.setStorage(builder.getStorage());
    }

    /**
     * Normalises and checks the settings before use. It throws Decryptor on an empty name, a
     * version below 1, a version lower than the stored one, or an unknown cases value.
     */
    public void validate() {
        if (TextUtils.isEmpty(dbName)) {
            // An empty name triggers one reload from the loader before this method fails.
            initFromConfig();
            if (TextUtils.isEmpty(dbName)) {
                throw new Decryptor("dbname is empty or not defined in litepal.xml file, or your litepal.xml file is missing.");
            }
        }
        // The suffix is appended once: "mydata" becomes "mydata.db", and a name already ending in
        // ".db" is kept.
        if (!dbName.endsWith(".db")) {
            dbName = dbName + ".db";
        }
        if (version < 1) {
            throw new Decryptor("the version of database can not be less than 1");
        }
        // The configured version may equal the stored version for currentVersionName, but must not
        // be lower.
        if (version < DbVersionPrefs.getDbVersion(currentVersionName)) {
            throw new Decryptor("the version in litepal.xml is earlier than the current version");
        }
        // A null or empty cases value becomes "lower". Any other value must exactly match "upper",
        // "lower" or "keep"; the check is case-sensitive.
        if (TextUtils.isEmpty(cases)) {
            cases = "lower";
        } else {
            if (!cases.equals("upper") && !cases.equals("lower") && !cases.equals("keep")) {
                throw new Decryptor(cases + " is an invalid value for <cases></cases>");
            }
        }
    }

    public String getCases() {
        return cases;
    }

    public List<String> getClassNames() {
        // A null or empty list gets the default schema class written into the field, so the result
        // is never empty.
        if (classNames == null) {
            classNames = new ArrayList<>();
            classNames.add("com.ihealth.communication.base.statistical.litepal.model.Table_Schema");
        }else if(classNames.isEmpty()){
            classNames.add("com.ihealth.communication.base.statistical.litepal.model.Table_Schema");
        }
        return classNames;
    }

    public String getDbName() {
        return dbName;
    }

    public String getCurrentVersionName() {
        return currentVersionName;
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
     * Set the mapping classes.
     *
     * @param classNames
     */
    public void setClassNames(List<String> classNames) {
        this.classNames = classNames;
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

    private DatabaseConfig() {

    }
}
