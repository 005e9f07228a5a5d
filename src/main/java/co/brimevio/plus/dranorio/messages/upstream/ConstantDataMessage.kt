package co.brimevio.plus.dranorio.messages.upstream

import app.messagestore.JsonMessageBase
import co.brimevio.plus.messages.common.ApplicationDetail
import co.brimevio.plus.utils.moshi.MapJsonAdapter
import com.squareup.moshi.Moshi

/**
 * The constant data of this device and app, sent by the constant-data collection: the app's own
 * details ([app], null when the package can't be read).
 */
class ConstantDataMessage(val app: ApplicationDetail?) :
    JsonMessageBase<ConstantDataMessage>(TYPE, { ConstantDataAdapter(it) }) {

    private class ConstantDataAdapter(moshi: Moshi) : MapJsonAdapter<ConstantDataMessage>() {
        private val appAdapter = moshi.adapter(ApplicationDetail::class.java)

        override fun toMap(value: ConstantDataMessage): Map<String, Any?> = mapOf("app" to appAdapter.toJsonValue(value.app))

        override fun fromMap(map: Map<String, Any?>) = ConstantDataMessage(appAdapter.fromJsonValue(map["app"]))
    }

    companion object {
        /** Upstream type of the data-collection module, after its downstream types 40 to 42. */
        const val TYPE = 43
    }
}
