package location

import android.content.Context

/**
 * The DI module that supplies the location code's [context]; GenericDispatcher's Provider form
 * hands it out.
 */
class LocationProvider(val context: Context?)
