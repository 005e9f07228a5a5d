package androidx.databinding

/**
 * The component type that the data binding runtime names; the app's bindings use no binding
 * adapters that need an instance.
 */
interface DataBindingComponent
