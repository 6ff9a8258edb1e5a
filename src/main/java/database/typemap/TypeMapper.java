package database.typemap;

/**
 * Maps one Java type to abstract SQL type.
 * 
 */
public abstract class TypeMapper {

    /**
     * Returns the SQL type name for a Java type name. The subclasses here return null for names
     * they do not handle.
     */
    public abstract String mapType(String javaType);

}
