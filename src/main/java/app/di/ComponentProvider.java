package app.di;

import co.brimevio.plus.BrimevioLifecycle;

import cache.TaskRepository;

/**
 * Every get() builds a new SessionController. Between calls the instance holds only the nine
 * providers and keeps no other state.
 */
public final class ComponentProvider implements o7.a_2 {
    public final o7.a_2<settings.SettingsStore> settingsProvider;
    public final o7.a_2<app.messagestore.MessagingHub> sessionProvider;
    public final o7.a_2<core.StorageManager> deviceProvider;
    public final o7.a_2<BrimevioLifecycle> lifecycleProvider;
    public final o7.a_2<app.tasks.AppConfig> serviceProvider;
    public final o7.a_2<analytics.session.SessionStorage> storageProvider;
    public final o7.a_2<SessionIdProvider> taskProvider;
    public final o7.a_2<cache.AppDetailsCollector> appStateProvider;
    public final o7.a_2<TaskRepository> cacheProvider;

    public ComponentProvider(o7.a_2<settings.SettingsStore> settingsProvider,
                             o7.a_2<app.messagestore.MessagingHub> sessionProvider,
                             o7.a_2<core.StorageManager> deviceProvider,
                             o7.a_2<BrimevioLifecycle> lifecycleProvider,
                             o7.a_2<app.tasks.AppConfig> serviceProvider,
                             o7.a_2<analytics.session.SessionStorage> storageProvider,
                             o7.a_2<SessionIdProvider> taskProvider,
                             o7.a_2<cache.AppDetailsCollector> appStateProvider,
                             o7.a_2<TaskRepository> cacheProvider) {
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
        // Values are fetched and passed in constructor order. Field names do not follow the types
        // they supply (taskProvider yields a SessionIdProvider), so match arguments by type when
        // reordering.
        return new SessionController(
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
