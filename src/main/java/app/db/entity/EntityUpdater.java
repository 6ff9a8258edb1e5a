/*
 * Writes an existing entity's changes back to SQLite using reflection. updateRecord first rewrites
 * the side tables that hold collection fields. It then gathers the scalar field values into one
 * ContentValues and updates the main row by its id. Collection elements go to a per-field table
 * keyed by a foreign-key column derived from the entity's class name.
 */
package app.db.entity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.annotation.EncryptedField;
import app.database2.ColumnNames;
import app.database2.TypeUtil;
import app.exception.NoSuchMemberException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;

class EntityUpdater extends EntityBase {
    /**
     * Stores the handle that every delete, insert and update in this class runs against.
     */
    EntityUpdater(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Puts each non-collection field value into values. For collection fields whose element type
     * is generic, it instead clears their side-table rows for the given ids; with no ids nothing
     * is deleted. Fields are looked up on the resolved entity's class, so a missing name becomes
     * NoSuchMemberException naming the class and field.
     */
    private void saveSingleFields(DbEntity dbEntity, ContentValues values, long... localIds) {
        String fieldName = null;
        try {
            DbEntity currentEntity = resolveEntity(dbEntity);
            Class<?> entityClass = currentEntity.getClass();
            List<String> singleFields = dbEntity.getFieldNames();
            for (String varName : singleFields) {
                if (shouldSkipField(varName)) {
                    continue;
                }
                // Kept outside the loop so the catch block can report which field failed.
                fieldName = varName;
                Field field = entityClass.getDeclaredField(varName);
                Class<?> fieldType = field.getType();
                if (isCollectionType(fieldType)) {
                    if (localIds != null && localIds.length > 0) {
                        String fieldSimpleName = getGenericTypeName(field);
                        if (TypeUtil.isGenericType(fieldSimpleName)) {
                            String tableName = ColumnNames.getGenericTableName(dbEntity.getClassName(), field.getName());
                            String columnName = ColumnNames.getForeignKeyColumnName(dbEntity.getClassName());
                            // Clear the stored collection rows of the given records
                            StringBuilder whereBuilder = new StringBuilder();
                            // One OR chain lets a single delete cover every id, and firstPassed
                            // puts " or " only between terms: ids 5 and 9 give "fk = 5 or fk = 9".
                            boolean firstPassed = false;
                            for (long localId : localIds) {
                                if (firstPassed) {
                                    whereBuilder.append(" or ");
                                }
                                whereBuilder.append(columnName).append(" = ").append(localId);
                                firstPassed = true;
                            }
                            db.delete(tableName, whereBuilder.toString(), null);
                        }
                    }
                } else {
                    putFieldValue(currentEntity, field, values);
                }
            }
        } catch (NoSuchFieldException e) {
            throw new NoSuchMemberException(NoSuchMemberException.fieldMessage(dbEntity.getClassName(), fieldName), e);
        } catch (Exception e) {
            throw new NoSuchMemberException(e.getMessage(), e);
        }
    }

    /**
     * Deletes and reinserts the side-table rows of each non-empty collection field, once per id.
     * Null or empty collections are skipped before the delete, so their existing rows stay as they
     * are here.
     */
    private void saveCollectionFields(DbEntity dbEntity, List<Field> collFields, long... localIds)
            throws IllegalAccessException, InvocationTargetException {
        if (localIds == null || localIds.length <= 0) {
            return;
        }
        for (Field collField : collFields) {
            EncryptedField fieldAnnotation = collField.getAnnotation(EncryptedField.class);
            String encryptionAlgorithm = null;
            // Only annotated fields with String elements get an algorithm; every other field
            // passes null to encryptValue.
            if (fieldAnnotation != null && "java.lang.String".equals(getGenericTypeName(collField))) {
                encryptionAlgorithm = fieldAnnotation.algorithm();
            }
            collField.setAccessible(true);
            Object objField = collField.get(dbEntity);
            if (objField == null) {
                continue;
            }
            Collection<?> collection = (Collection<?>) objField;
            if (collection.isEmpty()) {
                continue;
            }
            String tableName = ColumnNames.getGenericTableName(dbEntity.getClassName(), collField.getName());
            String columnName = ColumnNames.getForeignKeyColumnName(dbEntity.getClassName());
            // Delete previous values
            for (long localId : localIds) {
                db.delete(tableName, columnName + " = ?", new String[]{String.valueOf(localId)});
                // Insert fresh values
                for (Object elEntry : collection) {
                    ContentValues values = new ContentValues();
                    values.put(columnName, localId);

                    Object value = encryptValue(encryptionAlgorithm, elEntry);
                    Object[] valueArgs = new Object[]{
                            ColumnNames.toColumnName(TypeUtil.normalizeName(collField.getName())),
                            value
                    };
                    Class<?>[] valueTypes = new Class<?>[]{
                            String.class, getGenericTypeClass(collField)
                    };
                    // put is invoked reflectively so the overload matching the element's generic
                    // class is used, e.g. put(String, Integer) for integer elements.
                    ReflectionUtil.invokeMethod(values, "put", valueArgs, values.getClass(), valueTypes);
                    db.insert(tableName, null, values);
                }
            }
        }
    }

    /**
     * Returns the number of main-table rows changed. If no scalar values were gathered, the update
     * is skipped and 0 is returned even though side tables may have changed.
     */
    int updateRecord(final DbEntity dbEntity, final long localId)
            throws SecurityException, IllegalArgumentException, NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        List<Field> entityFields = getSupportedFields(dbEntity.getClassName());
        List<Field> collFields = getCollectionFields(dbEntity.getClassName());
        saveCollectionFields(dbEntity, collFields, localId);
        ContentValues values = new ContentValues();
        putFieldValues(dbEntity, entityFields, values);
        saveSingleFields(dbEntity, values, localId);
        if (values.size() > 0) {
            return db.update(dbEntity.getTableName(), values, "id = " + localId, null);
        }
        return 0;
    }
}
