/*
 * Each load() call builds a new default database config: a fixed name, version 5, every class name
 * from TableClasses.getAll(), and empty cases and storage, which DatabaseConfig.validate later
 * turns into "lower".
 */
package app.database;

import app.tables.TableClasses;

import java.util.List;

public class DatabaseConfigLoader {
    private static DatabaseConfigLoader instance;

    public static DatabaseConfigBuilder load(){
        if (instance == null) {
            instance = new DatabaseConfigLoader();
        }
        return instance.buildDefaultConfig();
    }

    private DatabaseConfigBuilder buildDefaultConfig(){
        DatabaseConfigBuilder builder = new DatabaseConfigBuilder();
        builder.setDbName("iHealthDB");
        builder.setVersion(5);
        // The first addClassName call seeds the list with the TableSchema name, so two tables give
        // three entries.
        List<String> tables = TableClasses.getAll();
        for (int i = 0; i < tables.size(); i++) {
            builder.addClassName(tables.get(i));
        }
        builder.setCases("");
        builder.setStorage("");
        return builder;
    }
}
