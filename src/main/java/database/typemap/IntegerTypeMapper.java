/*
 * Returns the SQL type name "integer" for the int, long and short primitives and their boxed class
 * names, and null for null or any other name.
 */
package database.typemap;

/**
 * Maps Java integer types to SQL type INTEGER
 * 
 */
public class IntegerTypeMapper extends TypeMapper {

    @Override
    public String mapType(String javaType) {
        if (javaType != null) {
            if (javaType.equals("int") || javaType.equals("java.lang.Integer") ||
                    javaType.equals("long") || javaType.equals("java.lang.Long") ||
                    javaType.equals("short") || javaType.equals("java.lang.Short")) {
                return "integer";
            }
        }
        return null;
    }

}
