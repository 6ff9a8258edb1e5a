/*
 * Plain holder for a table's name, type, alias, constraint and description, each a string that
 * starts null and is set and read without checks.
 */
package db.schema;

public class TableDef {
    private String name;
    private String type;
    private String alias;
    private String constraint;
    private String description;

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getAlias() {
        return alias;
    }

    public String getConstraint() {
        return constraint;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setConstraint(String constraint) {
        this.constraint = constraint;
    }
}
