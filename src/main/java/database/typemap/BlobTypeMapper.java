package database.typemap;

/**
 * Maps Java byte[] type to Sql type BLOB
 * 
 */
public class BlobTypeMapper extends TypeMapper {

    @Override
    public String mapType(String javaType) {
        if (javaType != null) {
            // "[B" is the JVM class name for byte[].
            if (javaType.equals("[B")) {
                return "blob";
            }
        }
        return null;
    }

}
