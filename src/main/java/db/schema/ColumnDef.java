/*
 * Mutable description of one table column, defaulting to nullable, not a primary key, and an empty
 * default value.
 */
package db.schema;

import android.text.TextUtils;

public class ColumnDef {
    private String name;
    private String type;
    private boolean nullable = true;
    private boolean primaryKey = false;
    private String defaultValue = "";

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Matches "_id" or "id" ignoring case; a null name gives false.
     */
    public boolean isIdColumn(){
        if("_id".equalsIgnoreCase(name) || "id".equalsIgnoreCase(name)){
            return true;
        }
        return false;
    }

    public boolean isNullable() {
        return nullable;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Depends on type being set first. For a "text" type in any case, the value is wrapped in
     * single quotes, so abc becomes 'abc', and a null or empty value is ignored, keeping the
     * previous one. Other types store the value as given.
     */
    public void setDefaultValue(String defaultValue) {
        if("text".equalsIgnoreCase(type)){
            if(TextUtils.isEmpty(defaultValue)) return;
            this.defaultValue = "'" + defaultValue + "'";
        }else {
            this.defaultValue = defaultValue;
        }
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }
}
