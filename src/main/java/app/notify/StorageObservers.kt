package app.notify

import utils.PersistentStorage

/**
 * IndexedProvider id 2: gives task bookkeeping its storage.
 */
class TaskObserver(val storage: PersistentStorage)

/**
 * IndexedProvider id 4: gives storage bookkeeping its storage.
 */
class StorageObserver(val storage: PersistentStorage)
