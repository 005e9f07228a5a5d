/*
 * Builds the binding for the single layout activity_main for the data binding runtime. Any other
 * layout, tag or id yields null or 0.
 */
package androidx.databinding

import android.view.View
import databinding.ActivityMainBinding
import org.talrinor.bn.arq.R

/**
 * The mapper that DataBindingUtil loads by this name: builds the app's layout bindings.
 */
class DataBinderMapperImpl : DataBinderMapper() {

    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        if (layoutId == R.layout.activity_main) ActivityMainBinding(bindingComponent, view) else null

    /**
     * Only a one-view array is bound, through the single-view overload. Larger arrays return null.
     */
    override fun getDataBinder(bindingComponent: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? =
        if (views.size == 1) getDataBinder(bindingComponent, views[0], layoutId) else null

    /**
     * 0 signals a tag the mapper does not know.
     */
    override fun getLayoutId(tag: String?): Int =
        if (tag == "layout/activity_main_0") R.layout.activity_main else 0

    /**
     * Only the viewModel variable id has a name.
     */
    override fun convertBrIdToString(localId: Int): String? =
        if (localId == ActivityMainBinding.BR_VIEW_MODEL) "viewModel" else null
}
