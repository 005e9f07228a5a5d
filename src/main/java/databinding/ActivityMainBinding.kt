/*
 * Data binding for the main layout: it finds its views once in the constructor, and it has one
 * variable, viewModel, and one observed LiveData, openRequested. A change to the view model or to
 * that LiveData marks it dirty. Rebinding watches the current model's LiveData under local id 0
 * and sets the loading bar's visibility.
 */
package databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import app.webview.WebViewModel
import org.talrinor.bn.arq.R
import org.talrinor.bn.arq.web.VideoEnabledWebView

/**
 * Binding of res/layout/activity_main.xml: the loading view shows while
 * [WebViewModel.openRequested] is true.
 */
class ActivityMainBinding(
    bindingComponent: DataBindingComponent?,
    root: View
) : ViewDataBinding(bindingComponent, root, 1) {

    val nonVideoLayout: FrameLayout = root.findViewById(R.id.nonVideoLayout)
    val webView: VideoEnabledWebView = root.findViewById(R.id.webView)
    val loading: ProgressBar = root.findViewById(R.id.loading)
    val videoLayout: FrameLayout = root.findViewById(R.id.videoLayout)

    /**
     * Starts true so that the first pass always binds.
     */
    private var dirty = true

    init {
        setRootTag(root)
    }

    var viewModel: WebViewModel? = null
        set(value) {
            field = value
            dirty = true
            requestRebind()
        }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        // Any other id returns false, telling the caller the variable is unknown here.
        if (variableId != BR_VIEW_MODEL) return false
        viewModel = value as WebViewModel?
        return true
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        dirty = true
        return true
    }

    override fun executeBindings() {
        dirty = false
        val openRequested = viewModel?.openRequested
        // Re-registering on every pass moves the observer to the current view model's LiveData, so
        // a replaced model stops driving the view.
        updateLiveDataRegistration(0, openRequested)
        // A null model or a null or false value hides the loading bar.
        loading.visibility = if (openRequested?.value == true) View.VISIBLE else View.GONE
    }

    override fun invalidateAll() {
        dirty = true
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean = dirty

    companion object {
        /** The id of the `viewModel` variable. */
        const val BR_VIEW_MODEL = 1
    }
}
