package app.di;

import android.content.Context;

import app.notify.StorageObserver;
import app.notify.TaskObserver;

import cache.TaskRepository;

import dranorio.ConstantDataCollector;

import wakelock.ContextHolder;

import platform.ContextHelper;

/**
 * Ids 0 to 4 each pick a type, and any other id, negative included, builds a ContextHelper. The
 * delegate's value is cast, so a mismatched delegate throws ClassCastException on get(), not at
 * construction.
 */
public final class IndexedProvider implements o7.a_2 {
  public final int switchId;
  public final o7.a_2 delegateProvider;

  public IndexedProvider(o7.a_2 delegateProvider, int switchId) {
    this.switchId = switchId;
    this.delegateProvider = delegateProvider;
  }

  // The switch id selects which object is built from the delegate's value.
  @Override public Object get() {
    switch (switchId) {
      case 0:
        return new SessionIdProvider((TaskRepository) delegateProvider.get());
      case 1:
        return new ConstantDataCollector((cache.CacheStore) delegateProvider.get());
      case 2:
        return new TaskObserver((TaskRepository) delegateProvider.get());
      case 3:
        return new ContextHolder((Context) delegateProvider.get());
      case 4:
        return new StorageObserver((core.StorageManager) delegateProvider.get());
      default:
        return new ContextHelper((Context) delegateProvider.get());
    }
  }
}
