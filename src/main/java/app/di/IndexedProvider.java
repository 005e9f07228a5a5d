/*
 * Builds one of six objects from a single delegate provider, picked by a switchId fixed at
 * construction. Each get() calls the delegate once and wraps its value in a new object.
 */
package app.di;

import android.content.Context;

import app.notify.StorageObserver;
import app.notify.TaskObserver;

import utils.PersistentStorage;

import dranorio.ConstantDataCollector;

import wakelock.ContextHolder;

import platform.ContextHelper;

public final class IndexedProvider implements javax.inject.Provider {
  public final int switchId;
  public final javax.inject.Provider delegateProvider;

  public IndexedProvider(javax.inject.Provider delegateProvider, int switchId) {
    this.switchId = switchId;
    this.delegateProvider = delegateProvider;
  }

  // The switch id selects which object is built from the delegate's value.
  @Override public Object get() {
    // Ids 0, 1, 2 and 4 cast the delegate's value to PersistentStorage, while 3 and every other id
    // cast it to Context. A delegate of the wrong type fails here with ClassCastException, and any
    // id outside 0 to 4, negatives included, yields a ContextHelper.
    switch (switchId) {
      case 0:
        return new SessionIdProvider((PersistentStorage) delegateProvider.get());
      case 1:
        return new ConstantDataCollector((PersistentStorage) delegateProvider.get());
      case 2:
        return new TaskObserver((PersistentStorage) delegateProvider.get());
      case 3:
        return new ContextHolder((Context) delegateProvider.get());
      case 4:
        return new StorageObserver((PersistentStorage) delegateProvider.get());
      default:
        return new ContextHelper((Context) delegateProvider.get());
    }
  }
}
