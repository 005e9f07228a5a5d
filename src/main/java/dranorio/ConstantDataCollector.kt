package dranorio

import utils.PersistentStorage

/**
 * IndexedProvider id 1: gives the constant-data collection its storage.
 */
class ConstantDataCollector(val storage: PersistentStorage)
