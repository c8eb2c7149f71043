package androidx.databinding;

/**
 * The app's root binder mapper, which DataBindingUtil loads by this name (the data binding compiler
 * generates it in an app build): the security code layouts' mapper and, through it, the base adapters'.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // Without this mapper, DataBindingUtil finds no binding for the security code layouts.
        addMapper(new app.securitycode.binding.SecurityCodeBinderMapper());
    }
}
