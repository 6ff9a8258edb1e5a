package androidx.databinding;

/**
 * The mapper that DataBindingUtil creates: it merges the app's mapper and, through its
 * collectDependencies, the mappers of the libraries.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.brirotro.zalnolia.DataBinderMapperImpl());
    }
}
