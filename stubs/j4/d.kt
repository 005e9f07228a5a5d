package j4

import android.os.IBinder
import android.os.IInterface

/**
 * Stand-in for the IMessengerCompat proxy of Play services' cloud messaging: the remote messenger
 * behind [binder].
 */
class d(private val binder: IBinder) : IInterface {
    override fun asBinder(): IBinder = binder
}
