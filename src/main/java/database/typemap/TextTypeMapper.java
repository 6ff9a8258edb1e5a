/*
 * Returns "text" for the char, Character and String class names, and null for null or any other
 * type name.
 */
package database.typemap;

/**
 * Maps Java character types to SQL type TEXT
 * 
 */
public class TextTypeMapper extends TypeMapper {

    @Override
    public String mapType(String javaType) {
        if (javaType != null) {
            if (javaType.equals("char") || javaType.equals("java.lang.Character") ||
                    javaType.equals("java.lang.String")) {
                return "text";
            }
        }
        return null;
    }

}
