/*
 * Holds one field mapping: two reflective Field references, a name and an alias, an index and a
 * type name, all set and read through plain accessors. Two mappings count as equal when their
 * index and type name match and their name and alias match either in order or swapped.
 */
package fieldmap;

import java.lang.reflect.Field;
import java.util.Objects;

public class FieldMapping {
    private Field getter;
    private Field setter;
    private String alias;
    private String name;

    private int index;
    private String typeName;

    public Field getGetter() {
        return getter;
    }
    public Field getSetter() {
        return setter;
    }
    public String getAlias() {
        return alias;
    }
    public int getIndex() {
        return index;
    }
    public String getTypeName() {
        return typeName;
    }


    /**
     * Expects the other mapping's typeName, name and alias to be non-null, or equals throws.
     * Example: name a with alias b equals name b with alias a at the same index and type.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof FieldMapping){
            FieldMapping o1 = (FieldMapping)o;
            if (o != null && o1 != null
                    && o1.getIndex() == index
                    && o1.getTypeName().equals(typeName)){
                if (o1.getName().equals(name) && o1.getAlias().equals(alias)){
                    return true;
                } else if (o1.getName().equals(alias) && o1.getAlias().equals(name)){
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The name and alias hashes are added, so swapping them leaves the hash unchanged, which
        // matches the swapped case in equals.
        int result = 31 * index + Objects.hashCode(typeName);
        return 31 * result + (Objects.hashCode(name) + Objects.hashCode(alias));
    }

    public String getName() {
        return name;
    }

    public void setGetter(Field getter) {
        this.getter = getter;
    }
    public void setSetter(Field setter) {
        this.setter = setter;
    }
    public void setAlias(String alias) {
        this.alias = alias;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
    public void setName(String name) {
        this.name = name;
    }
}
