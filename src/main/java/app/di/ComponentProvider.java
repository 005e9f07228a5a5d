/*
 * Builds a SessionFlowManager from nine providers, one per constructor argument. The providers are
 * stored as given and nothing is fetched until get() runs; each get() then asks every provider
 * once and passes the results on in field order.
 */
package app.di;

import co.brimevio.plus.BrimevioLifecycle;

import utils.PersistentStorage;

public final class ComponentProvider implements javax.inject.Provider {
    /**
     * Supplies the TaskScheduler, the first SessionFlowManager argument. Each field's position
     * here matches its argument position in get(), whatever its name.
     */
    public final javax.inject.Provider<app.tasks.TaskScheduler> settingsProvider;
    public final javax.inject.Provider<app.messagestore.MessagingHub> sessionProvider;
    /**
     * deviceProvider and cacheProvider both supply PersistentStorage, so the compiler cannot catch
     * the two being swapped. deviceProvider feeds the third argument and cacheProvider the ninth.
     */
    public final javax.inject.Provider<PersistentStorage> deviceProvider;
    public final javax.inject.Provider<BrimevioLifecycle> lifecycleProvider;
    public final javax.inject.Provider<app.internal.BrimevioConfig> serviceProvider;
    public final javax.inject.Provider<analytics.session.SessionStorage> storageProvider;
    public final javax.inject.Provider<SessionIdProvider> taskProvider;
    public final javax.inject.Provider<cache.AppDetailsCollector> appStateProvider;
    public final javax.inject.Provider<PersistentStorage> cacheProvider;

    public ComponentProvider(javax.inject.Provider<app.tasks.TaskScheduler> settingsProvider,
                             javax.inject.Provider<app.messagestore.MessagingHub> sessionProvider,
                             javax.inject.Provider<PersistentStorage> deviceProvider,
                             javax.inject.Provider<BrimevioLifecycle> lifecycleProvider,
                             javax.inject.Provider<app.internal.BrimevioConfig> serviceProvider,
                             javax.inject.Provider<analytics.session.SessionStorage> storageProvider,
                             javax.inject.Provider<SessionIdProvider> taskProvider,
                             javax.inject.Provider<cache.AppDetailsCollector> appStateProvider,
                             javax.inject.Provider<PersistentStorage> cacheProvider) {
        this.settingsProvider = settingsProvider;
        this.sessionProvider = sessionProvider;
        this.deviceProvider = deviceProvider;
        this.lifecycleProvider = lifecycleProvider;
        this.serviceProvider = serviceProvider;
        this.storageProvider = storageProvider;
        this.taskProvider = taskProvider;
        this.appStateProvider = appStateProvider;
        this.cacheProvider = cacheProvider;
    }

    @Override
    public Object get() {
        // Java evaluates the arguments left to right, so the providers are called in field order.
        // A new SessionFlowManager is made on every call; whether its dependencies are shared
        // depends on the providers passed in.
        return new SessionFlowManager(
                settingsProvider.get(),
                sessionProvider.get(),
                deviceProvider.get(),
                lifecycleProvider.get(),
                serviceProvider.get(),
                storageProvider.get(),
                taskProvider.get(),
                appStateProvider.get(),
                cacheProvider.get());
    }
}
