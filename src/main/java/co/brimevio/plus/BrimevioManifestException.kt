package co.brimevio.plus

/**
 * A meta-data value in the app's manifest that the SDK cannot use.
 */
class BrimevioManifestException(message: String) : RuntimeException(message)
