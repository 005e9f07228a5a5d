/*
 * Builds the notification module's objects on top of a CoreComponent. The constructor wraps the
 * parent's accessors in small adapter providers and feeds them into factories, several of them
 * wrapped in DoubleCheck so that one instance is shared. The inject methods then fill fields on a
 * task, two activities and a service, while the create and get methods return either those shared
 * instances or new objects. Every value read from the parent goes through requireNonNull, so a
 * null from the parent fails at once with a NullPointerException carrying the fixed message. The
 * methods read the provider fields, so they depend on the constructor having finished.
 */
package app.notification.di;

import android.content.Context;

import co.brimevio.plus.BrimevioLifecycle;
import co.brimevio.plus.notification.NotificationActionService;
import co.brimevio.plus.notification.NotificationAppInstaller;
import co.brimevio.plus.notification.tasks.NotificationBuildTask;
import co.brimevio.plus.notification.ui.PopupDialogActivity;
import co.brimevio.plus.notification.ui.WebViewActivity;
import co.brimevio.plus.utils.FileDownloader;

import app.internal.BrimevioMoshi;
import app.internal.BrimevioConfig;
import utils.PersistentStorage;

import java.util.Objects;

import dagger.internal.DoubleCheck;

import actions.ActionRunner;

import app.di.IndexedProvider;
import app.messagestore.MessagingHub;

import core.CoreComponent;

import factory.DualProviderFactory;
import factory.PairProviderFactory;
import factory.QuadProviderFactory;
import factory.SixProviderFactory;

import app.notification.NotificationStorage;
import app.notification.NotificationBuilder;
import app.notification.NotificationController;
import app.notification.NotificationControllerFactory;
import app.notification.NotificationDependencies;
import app.notification.NotificationErrorHandler;
import app.notification.NotificationEventReporter;
import app.notification.NotificationSettings;
import app.notification.NotificationInteractionStore;
import app.notification.NotificationMessageListener;
import app.notification.NotificationReporter;

import cache.AppDetailsCollector;
import javax.inject.Provider;

/**
 * A component which is responsible for instantiating and providing notification module
 * dependencies.
 */
public final class NotificationComponent implements NotificationComponentApi {
  /**
   * The source of every core object, read both by the nested adapter providers and directly by the
   * inject and create methods.
   */
  public final CoreComponent parentComponent;

  /**
   * Memoized after construction, so the task injection, statusProvider, notificationProvider and
   * createStatusReporter all share one error handler.
   */
  public Provider<NotificationErrorHandler> pendingProvider;

  public Provider<NotificationDependencies> notificationProvider;

  public Provider<MessagingHub> sessionProvider;

  public Provider<NotificationReporter> statusProvider;

  public Provider<NotificationStorage> notificationStorageProvider;

  public Provider<NotificationInteractionStore> actionProvider;

  public Provider<NotificationController> controllerProvider;

  public Provider<NotificationEventReporter> statusReporterProvider;

  public Provider<ActionRunner> actionRunnerProvider;

  public Provider<Context> contextProvider;

  /**
   * Holds a TaskProvider, which returns the parent's storage() on every call without caching.
   */
  public Provider<PersistentStorage> repositoryProvider;

  public Provider<NotificationSettings> settingsProvider;

  /**
   * Holds a StorageProvider, which returns the parent's appConfig() on every call, not a storage
   * object.
   */
  public Provider<BrimevioConfig> dataProvider;

  public Provider<BrimevioMoshi> messageProvider;

  /**
   * Not memoized, and not used by createFileDownloader, which builds its FileDownloader straight
   * from the parent.
   */
  public Provider<FileDownloader> fileDownloaderProvider;

  /**
   * Returns the parent's appDetailsCollector() on each get(), with no caching of its own.
   */
  public Provider<AppDetailsCollector> appStateProvider;

  /**
   * Fields are read as factory arguments, so each one must be assigned before the statement that
   * passes it. A field still unset at that point would hand null to the factory, and the factory
   * would keep that null.
   */
  public NotificationComponent(CoreComponent parentComponent) {
    this.parentComponent = parentComponent;
    this.contextProvider = new ContextProvider(parentComponent);
    this.repositoryProvider = new TaskProvider(parentComponent);
    // Factories not yet wrapped get wrapped so each of these dependencies is created only once.
    Provider settingsFactory = new DualProviderFactory(contextProvider, repositoryProvider, 7);
    // A factory that already is a DoubleCheck is kept as it is rather than wrapped a second time.
    this.settingsProvider = DoubleCheck.provider(settingsFactory);
    this.dataProvider = new StorageProvider(parentComponent);
    this.messageProvider = new MessageProvider(parentComponent);
    // The same factory class is built again further down with 2 and different providers for the
    // status reporter; the trailing number is the only other argument that differs between the
    // two.
    Provider errorHandlerFactory = new app.notify.TripleProviderFactory(dataProvider, repositoryProvider, messageProvider, 1);
    this.pendingProvider = DoubleCheck.provider(errorHandlerFactory);
    // Stored as built, without the DoubleCheck wrapping used above. notificationProvider and
    // statusProvider are likewise stored unwrapped.
    this.fileDownloaderProvider = new PairProviderFactory(contextProvider, new HttpUtilsProvider(parentComponent), 10);
    // settingsProvider and pendingProvider are already memoized here, so whatever this factory
    // builds gets the same settings and error handler as the rest of the component.
    this.notificationProvider =
        new SixProviderFactory(
            contextProvider,
            settingsProvider,
            pendingProvider,
            fileDownloaderProvider,
            dataProvider,
            messageProvider,
            1);
    // Reads the parent's messagingHub() on each call; the hub is not cached here.
    this.sessionProvider = new SessionProvider(parentComponent);
    this.statusProvider = new PairProviderFactory(sessionProvider, pendingProvider, 7);
    this.appStateProvider = new AppStateProvider(parentComponent);
    // Must be assigned before the next statement, which passes notificationStorageProvider into
    // the interaction store factory.
    Provider notificationStorageFactory = new DualProviderFactory(messageProvider, repositoryProvider, 8);
    this.notificationStorageProvider = DoubleCheck.provider(notificationStorageFactory);
    // Combines the hub, the shared settings, storage and the shared notification storage.
    // DoubleCheck then makes one interaction store that is reused by
    // injectNotificationActionService and createNotificationAppInstaller.
    Provider interactionStoreFactory = new QuadProviderFactory(sessionProvider, settingsProvider, repositoryProvider, notificationStorageProvider, 2);
    this.actionProvider =
        DoubleCheck.provider(interactionStoreFactory);
    // Takes ten providers, so every field it reads must be set above this line. The
    // TaskSchedulerProvider and LifecycleProvider passed here are built inline and
    // kept in no field.
    Provider controllerFactory = new NotificationControllerFactory(contextProvider, notificationProvider, statusProvider, actionProvider, new TaskSchedulerProvider(parentComponent), messageProvider, settingsProvider, notificationStorageProvider, new LifecycleProvider(parentComponent), repositoryProvider);
    this.controllerProvider =
        DoubleCheck.provider(controllerFactory);
    // The status reporter tells the server whether this device shows notifications.
    Provider statusReporterFactory = new app.notify.TripleProviderFactory(contextProvider, settingsProvider, sessionProvider, 2);
    this.statusReporterProvider =
        DoubleCheck.provider(statusReporterFactory);
    // Shared by injectPopupDialogActivity and injectNotificationActionService, so both receive the
    // same ActionRunner instance.
    Provider actionRunnerFactory = new PairProviderFactory(messageProvider, contextProvider, 6);
    this.actionRunnerProvider = DoubleCheck.provider(actionRunnerFactory);
  }

  @Override
  public void injectNotificationBuildTask(
      NotificationBuildTask task) {
    // Returns the single memoized controller. The status reporter from createStatusReporter is new
    // on each call but wraps the same error handler.
    task.notificationController = controllerProvider.get();
    task.notificationErrorHandler = pendingProvider.get();
    task.notificationStatusReporter = createStatusReporter();
    task.moshi = Objects.requireNonNull(parentComponent.moshi(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public void injectPopupDialogActivity(
      PopupDialogActivity activity) {
    activity.moshi = Objects.requireNonNull(parentComponent.moshi(), "Cannot return null from a non-@Nullable component method");
    // Only checks the parent's context() for null; the value is not assigned to the activity.
    Objects.requireNonNull(parentComponent.context(), "Cannot return null from a non-@Nullable component method");
    activity.actionRunner = actionRunnerProvider.get();
    activity.messagingHub = Objects.requireNonNull(parentComponent.messagingHub(), "Cannot return null from a non-@Nullable component method");
    // Each injection builds a new FileDownloader instead of reading fileDownloaderProvider.
    activity.fileDownloader = createFileDownloader();
  }

  @Override
  public void injectWebViewActivity(
      WebViewActivity activity) {
    // The web view activity gets only moshi and messagingHub from the parent; none of the memoized
    // providers is used.
    activity.moshi = Objects.requireNonNull(parentComponent.moshi(), "Cannot return null from a non-@Nullable component method");
    activity.messagingHub = Objects.requireNonNull(parentComponent.messagingHub(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public void injectNotificationActionService(
      NotificationActionService service) {
    service.moshi = Objects.requireNonNull(parentComponent.moshi(), "Cannot return null from a non-@Nullable component method");
    service.context = Objects.requireNonNull(parentComponent.context(), "Cannot return null from a non-@Nullable component method");
    // Only checks the parent's messagingHub() for null; the service keeps no reference to it.
    Objects.requireNonNull(parentComponent.messagingHub(), "Cannot return null from a non-@Nullable component method");
    service.actionRunner = actionRunnerProvider.get();
    service.interactionStore = actionProvider.get();
  }

  @Override
  public BrimevioMoshi getMoshi() {
    return Objects.requireNonNull(parentComponent.moshi(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public NotificationAppInstaller createNotificationAppInstaller() {
    // A new installer on each call; every argument comes from the parent except the interaction
    // store, which is the shared actionProvider instance.
    return new NotificationAppInstaller(Objects.requireNonNull(parentComponent.context(), "Cannot return null from a non-@Nullable component method"), actionProvider.get(), Objects.requireNonNull(parentComponent.appConfig(), "Cannot return null from a non-@Nullable component method"), Objects.requireNonNull(parentComponent.appDetailsCollector(), "Cannot return null from a non-@Nullable component method"), Objects.requireNonNull(parentComponent.storage(), "Cannot return null from a non-@Nullable component method"));
  }

  @Override
  public NotificationBuilder createNotificationBuilder() {
    // A new builder on each call that wraps the shared controller and settings but a new
    // FileDownloader.
    return new NotificationBuilder(controllerProvider.get(), createFileDownloader(), settingsProvider.get());
  }

  @Override
  public NotificationMessageListener provideMessageListener() {
    // A new listener on each call, built from the parent's hub, the shared controller and a new
    // status reporter.
    return new NotificationMessageListener(Objects.requireNonNull(parentComponent.messagingHub(), "Cannot return null from a non-@Nullable component method"), controllerProvider.get(), createStatusReporter());
  }

  @Override public NotificationEventReporter getStatusReporter() {
    return statusReporterProvider.get();
  }

  @Override
  public BrimevioLifecycle getLifecycle() {
    return Objects.requireNonNull(parentComponent.brimevioLifecycle(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public NotificationStorage getNotificationStorage() {
    return notificationStorageProvider.get();
  }

  /**
   * Creates a separate FileDownloader on every call from the parent's context() and httpUtils(),
   * throwing NullPointerException if either is null.
   */
  public final FileDownloader createFileDownloader() {
    return new FileDownloader(Objects.requireNonNull(parentComponent.context(), "Cannot return null from a non-@Nullable component method"), Objects.requireNonNull(parentComponent.httpUtils(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * New on every call, but each reporter holds the one memoized error handler from
   * pendingProvider.
   */
  public final NotificationReporter createStatusReporter() {
    return new NotificationReporter(Objects.requireNonNull(parentComponent.messagingHub(), "Cannot return null from a non-@Nullable component method"), pendingProvider.get());
  }

  @Override
  public NotificationController getNotificationController() {
    return controllerProvider.get();
  }

  /**
   * Built only inline for the controller factory; getLifecycle reads the parent directly instead
   * of using this class.
   */
  public static class LifecycleProvider implements Provider {
    public final CoreComponent component;

    public LifecycleProvider(CoreComponent component) {
      this.component = component;
    }

    @Override
    public Object get() {
      return Objects.requireNonNull(component.brimevioLifecycle(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Returns the parent's appConfig(), the same value that StorageProvider returns.
   */
  public static class ConfigProvider implements Provider {
    public final CoreComponent component;

    public ConfigProvider(CoreComponent component) {
      this.component = component;
    }

    @Override
    public Object get() {
      return Objects.requireNonNull(component.appConfig(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Adapts the parent's appDetailsCollector() for appStateProvider, re-reading the parent on every
   * get().
   */
  public static class AppStateProvider implements Provider {
    public final CoreComponent component;

    public AppStateProvider(CoreComponent component) {
      this.component = component;
    }

    @Override
    public Object get() {
      return Objects.requireNonNull(component.appDetailsCollector(), "Cannot return null from a non-@Nullable component method");
    }
  }

  public static class SessionProvider implements Provider {
    public final CoreComponent component;

    public SessionProvider(CoreComponent component) {
      this.component = component;
    }

    @Override
    public Object get() {
      return Objects.requireNonNull(component.messagingHub(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Passed inline to the FileDownloader factory and kept in no field.
   */
  public static class HttpUtilsProvider implements Provider {
    public final CoreComponent component;

    public HttpUtilsProvider(CoreComponent component) {
      this.component = component;
    }

    @Override
    public Object get() {
      return Objects.requireNonNull(component.httpUtils(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Adapts the parent's moshi(); every factory that takes messageProvider reads the parent's
   * instance through this class.
   */
  public static class MessageProvider implements Provider {
    public final CoreComponent component;

    public MessageProvider(CoreComponent component) {
      this.component = component;
    }

    @Override
    public Object get() {
      return Objects.requireNonNull(component.moshi(), "Cannot return null from a non-@Nullable component method");
    }
  }

  public static class StorageProvider implements Provider {
    public final CoreComponent component;

    public StorageProvider(CoreComponent component) {
      this.component = component;
    }

    @Override
    public Object get() {
      return Objects.requireNonNull(component.appConfig(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Returns the parent's storage() on every get(), which is the PersistentStorage behind
   * repositoryProvider.
   */
  public static class TaskProvider implements Provider {
    public final CoreComponent component;

    public TaskProvider(CoreComponent component) {
      this.component = component;
    }

    @Override
    public Object get() {
      return Objects.requireNonNull(component.storage(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Adapts the parent's context() and re-reads it on every get(), so the factories that take
   * contextProvider always see the parent's current value.
   */
  public static class ContextProvider implements Provider {
    public final CoreComponent component;

    public ContextProvider(CoreComponent component) {
      this.component = component;
    }

    @Override
    public Object get() {
      return Objects.requireNonNull(component.context(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Like LifecycleProvider, created only inline as a controller factory argument, so no field
   * keeps it and nothing else in this class uses it.
   */
  public static class TaskSchedulerProvider implements Provider {
    public final CoreComponent component;

    public TaskSchedulerProvider(CoreComponent component) {
      this.component = component;
    }

    @Override
    public Object get() {
      return Objects.requireNonNull(component.taskScheduler(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
