/*
 * Constructing it adds the app module's mapper, and MergedDataBinderMapper then answers binding
 * lookups from the mappers it holds.
 */
package androidx.databinding;

/**
 * What the data-binding compiler generates for the app: DataBindingUtil's entry point, merging the
 * app's own mapper (and through it the libraries' mappers).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.jaldedex.ringtone.maker.DataBinderMapperImpl());
    }
}
