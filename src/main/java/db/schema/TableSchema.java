/*
 * Describes a table by its name, its create SQL and an ordered list of ColumnDef entries, with
 * lookup and removal by column name ignoring case.
 */
package db.schema;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TableSchema {
    private String tableName;
    private String createSql;
    private List<ColumnDef> columns = new ArrayList<>();

    /**
     * Duplicates are not checked, so the same name can be added twice.
     */
    public void addColumn(ColumnDef columnDef){
        columns.add(columnDef);
    }

    public boolean hasColumn(String columnName){
        for (int i=0;i<columns.size();i++){
            // columnName is dereferenced here, so a null argument throws; a stored column with a
            // null name just fails to match.
            if(columnName.equalsIgnoreCase(columns.get(i).getName())){
                return true;
            }
        }
        return false;
    }

    public String getCreateSql() {
        return createSql;
    }

    public ColumnDef getColumn(String columnName) {
        for (ColumnDef col:columns) {
            // Here each stored column's name is dereferenced, so all of them must be non-null; the
            // first match in insertion order wins.
            if(col.getName().equalsIgnoreCase(columnName)){
                return col;
            }
        }
        return null;
    }

    /**
     * Returns the backing list itself, so changes the caller makes alter this schema.
     */
    public List<ColumnDef> getColumns() {
        return columns;
    }

    public String getTableName() {
        return tableName;
    }

    public void removeColumn(String name) {
        // Null or empty names are ignored, and only the first matching column is removed even when
        // duplicates exist.
        if(TextUtils.isEmpty(name)) return;

        int index = -1;
        for(int i=0;i<columns.size();i++){
            ColumnDef col = columns.get(i);
            if(name.equalsIgnoreCase(col.getName())){
                index = i;
                break;
            }
        }
        if(index == -1){
            return;
        }
        columns.remove(index);
    }

    public void setCreateSql(String createSql) {
        this.createSql = createSql;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
