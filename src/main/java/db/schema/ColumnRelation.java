/*
 * Links a column name to a table name with a position and a column type. Two relations count as
 * equal even when their table and column names are swapped, and hashCode adds the two name hashes
 * so it stays the same under that swap.
 */
package db.schema;

import java.util.Objects;

public class ColumnRelation {
    private String tableName;
    private String columnName;
    private int position;
    private String columnType;

    public String getColumnName() {
        return columnName;
    }

    public int getPosition() {
        return position;
    }

    public String getColumnType() {
        return columnType;
    }

    public String getTableName() {
        return tableName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setColumnType(String columnType) {
        this.columnType = columnType;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof ColumnRelation)) return false;
        ColumnRelation col = (ColumnRelation) obj;
        // The other side must have all three strings set and must match this position and column
        // type before any names are compared; null names on this side simply fail the equals
        // checks below.
        if (col.getTableName() == null || col.getColumnName() ==null || col.getColumnType() == null || col.getPosition() != this.position || !col.getColumnType().equals(this.columnType)){
            return false;
        }
        // Example: (orders, userId, 2, INTEGER) matches (orders, userId, 2, INTEGER) here, and
        // (userId, orders, 2, INTEGER) matches on the next check.
        if(col.getTableName().equals(this.tableName) && col.getColumnName().equals(this.columnName) && col.getColumnType().equals(this.columnType)){
            return true;
        }
        // also equal when table and column names are swapped
        if(col.getTableName().equals(this.columnName) && col.getColumnName().equals(this.tableName) && col.getColumnType().equals(this.columnType)){
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // table and column names are combined order-independently, matching the swapped case in equals
        int names = Objects.hashCode(tableName) + Objects.hashCode(columnName);
        return 31 * (31 * position + Objects.hashCode(columnType)) + names;
    }
}
