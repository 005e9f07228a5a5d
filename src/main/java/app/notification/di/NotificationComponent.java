package app.notification.di;

import android.content.Context;

import co.brimevio.plus.BrimevioLifecycle;
import co.brimevio.plus.notification.NotificationActionService;
import co.brimevio.plus.notification.NotificationAppInstaller;
import co.brimevio.plus.notification.tasks.NotificationBuildTask;
import co.brimevio.plus.notification.ui.PopupDialogActivity;
import co.brimevio.plus.notification.ui.WebViewActivity;
import co.brimevio.plus.utils.FileDownloader;

import core.MoshiWrapper;
import core.StorageManager;

import java.util.Objects;

import actions.ActionRunner;

import app.di.IndexedProvider;
import app.messagestore.MessagingHub;

import component.CoreComponent;

import factory.DualProviderFactory;
import factory.PairProviderFactory;
import factory.QuadProviderFactory;
import factory.SixProviderFactory;

import app.notification.AppInstallHandler;
import app.notification.NotificationBuilder;
import app.notification.NotificationController;
import app.notification.NotificationControllerFactory;
import app.notification.NotificationDependencies;
import app.notification.NotificationErrorHandler;
import app.notification.NotificationEventReporter;
import app.notification.NotificationHttpClient;
import app.notification.NotificationInteractionStore;
import app.notification.NotificationReporter;

import cache.AppDetailsCollector;
import cache.TaskRepository;

/**
 * A component which is responsible for instantiating and providing notification module
 * dependencies.
 */
public final class NotificationComponent implements NotificationComponentApi {
  public final CoreComponent parentComponent;

  public o7.a_2<NotificationErrorHandler> pendingProvider;

  public o7.a_2<NotificationDependencies> notificationProvider;

  public o7.a_2<MessagingHub> sessionProvider;

  public o7.a_2<NotificationReporter> statusProvider;

  public o7.a_2<AppInstallHandler> installerProvider;

  public o7.a_2<NotificationInteractionStore> actionProvider;

  public o7.a_2<NotificationController> controllerProvider;

  public o7.a_2<NotificationEventReporter> statusReporterProvider;

  public o7.a_2<ActionRunner> errorHandlerProvider;

  public o7.a_2<Context> contextProvider;

  public o7.a_2<TaskRepository> repositoryProvider;

  public o7.a_2<NotificationHttpClient> httpClientProvider;

  public o7.a_2<StorageManager> dataProvider;

  public o7.a_2<MoshiWrapper> messageProvider;

  public o7.a_2<FileDownloader> fileDownloaderProvider;

  public o7.a_2<AppDetailsCollector> appStateProvider;

  /**
   * Fields are assigned in dependency order. Each provider is built before any factory that takes
   * it, because a field read too early is still null and that null would be passed in.
   */
  public NotificationComponent(CoreComponent parentComponent) {
    this.parentComponent = parentComponent;
    this.contextProvider = new ContextProvider(parentComponent);
    this.repositoryProvider = new TaskProvider(parentComponent);
    // Factories not yet wrapped get wrapped so each of these dependencies is created only once.
    o7.a_2 httpClientFactory = new DualProviderFactory(contextProvider, repositoryProvider, 7);
    // A factory that already is a b6.a_2 is kept as it is rather than wrapped a second time.
    this.httpClientProvider = !(httpClientFactory instanceof b6.a_2) ? new b6.a_2<>(httpClientFactory) : httpClientFactory;
    this.dataProvider = new StorageProvider(parentComponent);
    this.messageProvider = new MessageProvider(parentComponent);
    o7.a_2 pendingFactory = new app.notify.TripleProviderFactory(dataProvider, repositoryProvider, messageProvider, 1);
    this.pendingProvider = !(pendingFactory instanceof b6.a_2) ? new b6.a_2<>(pendingFactory) : pendingFactory;
    // Stored as built, without the b6.a_2 wrapping used above. notificationProvider and
    // statusProvider are likewise stored unwrapped.
    this.fileDownloaderProvider = new PairProviderFactory(contextProvider, new HttpUtilsProvider(parentComponent), 10);
    this.notificationProvider =
        new SixProviderFactory(
            contextProvider,
            httpClientProvider,
            pendingProvider,
            fileDownloaderProvider,
            dataProvider,
            messageProvider,
            1);
    // Assigned only here because statusProvider is the first to need it.
    this.sessionProvider = new SessionProvider(parentComponent);
    this.statusProvider = new PairProviderFactory(sessionProvider, pendingProvider, 7);
    this.appStateProvider = new AppStateProvider(parentComponent);
    o7.a_2 installerFactory = new DualProviderFactory(appStateProvider, repositoryProvider, 8);
    this.installerProvider = !(installerFactory instanceof b6.a_2) ? new b6.a_2<>(installerFactory) : installerFactory;
    o7.a_2 actionFactory = new QuadProviderFactory(sessionProvider, httpClientProvider, repositoryProvider, installerProvider, 2);
    this.actionProvider =
        !(actionFactory instanceof b6.a_2) ? new b6.a_2<>(actionFactory) : actionFactory;
    // Takes fifteen providers, so every field it reads must be set above this line. The
    // SingleProviderFactory, ConfigProvider and LifecycleProvider passed here are built inline and
    // kept in no field.
    o7.a_2 controllerFactory = new NotificationControllerFactory(contextProvider, notificationProvider, statusProvider, actionProvider, new analytics.session.SingleProviderFactory(contextProvider, 4), new ConfigProvider(parentComponent), messageProvider, httpClientProvider, installerProvider, pendingProvider, new LifecycleProvider(parentComponent), appStateProvider, fileDownloaderProvider, dataProvider, repositoryProvider);
    this.controllerProvider =
        !(controllerFactory instanceof b6.a_2) ? new b6.a_2<>(controllerFactory) : controllerFactory;
    // IndexedProvider id 3 builds a ContextHolder from the context provider's value.
    o7.a_2 statusReporterFactory = new dranorio.FiveProviderFactory(contextProvider, httpClientProvider, sessionProvider, new IndexedProvider(contextProvider, 3), messageProvider, 1);
    this.statusReporterProvider =
        !(statusReporterFactory instanceof b6.a_2) ? new b6.a_2<>(statusReporterFactory) : statusReporterFactory;
    o7.a_2 errorHandlerFactory = new PairProviderFactory(messageProvider, contextProvider, 6);
    this.errorHandlerProvider = !(errorHandlerFactory instanceof b6.a_2) ? new b6.a_2<>(errorHandlerFactory) : errorHandlerFactory;
  }

  @Override
  public void injectNotificationBuildTask(
      NotificationBuildTask task) {
    task.notificationController = controllerProvider.get();
    task.notificationErrorHandler = pendingProvider.get();
    // Built fresh by createStatusReporter on each injection, not taken from statusProvider.
    task.notificationStatusReporter = createStatusReporter();
    // A null from the parent throws NullPointerException with this message, and the task fields
    // assigned above stay assigned.
    task.moshi = Objects.requireNonNull(parentComponent.moshi(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public void injectPopupDialogActivity(
      PopupDialogActivity activity) {
    activity.moshi = Objects.requireNonNull(parentComponent.moshi(), "Cannot return null from a non-@Nullable component method");
    Objects.requireNonNull(parentComponent.context(), "Cannot return null from a non-@Nullable component method");
    activity.actionRunner = errorHandlerProvider.get();
    activity.messagingHub = Objects.requireNonNull(parentComponent.messagingHub(), "Cannot return null from a non-@Nullable component method");
    // A new FileDownloader built from the parent's context and httpUtils, separate from
    // fileDownloaderProvider.
    activity.fileDownloader = createFileDownloader();
  }

  @Override
  public void injectWebViewActivity(
      WebViewActivity activity) {
    activity.moshi = Objects.requireNonNull(parentComponent.moshi(), "Cannot return null from a non-@Nullable component method");
    activity.messagingHub = Objects.requireNonNull(parentComponent.messagingHub(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public void injectNotificationActionService(
      NotificationActionService service) {
    service.moshi = Objects.requireNonNull(parentComponent.moshi(), "Cannot return null from a non-@Nullable component method");
    service.context = Objects.requireNonNull(parentComponent.context(), "Cannot return null from a non-@Nullable component method");
    Objects.requireNonNull(parentComponent.messagingHub(), "Cannot return null from a non-@Nullable component method");
    Objects.requireNonNull(parentComponent.actionServiceDependency(), "Cannot return null from a non-@Nullable component method");
    service.actionRunner = errorHandlerProvider.get();
    service.interactionStore = actionProvider.get();
  }

  @Override
  public MoshiWrapper getMessageStore() {
    return Objects.requireNonNull(parentComponent.moshi(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public NotificationAppInstaller createNotificationAppInstaller() {
    // A new installer on each call. Arguments are evaluated left to right, so a null from
    // appConfig, appDetailsCollector or taskRepository throws only after actionProvider.get() has
    // already run.
    return new NotificationAppInstaller(Objects.requireNonNull(parentComponent.context(), "Cannot return null from a non-@Nullable component method"), actionProvider.get(), Objects.requireNonNull(parentComponent.appConfig(), "Cannot return null from a non-@Nullable component method"), Objects.requireNonNull(parentComponent.appDetailsCollector(), "Cannot return null from a non-@Nullable component method"), Objects.requireNonNull(parentComponent.taskRepository(), "Cannot return null from a non-@Nullable component method"));
  }

  @Override
  public NotificationBuilder createNotificationBuilder() {
    return new NotificationBuilder(controllerProvider.get(), createFileDownloader(), httpClientProvider.get());
  }

  @Override
  public androidx.fragment.app.x_2 provideFragmentFactory() {
    // The status reporter passed here is a new one per call, as in injectNotificationBuildTask.
    return new androidx.fragment.app.x_2(Objects.requireNonNull(parentComponent.messagingHub(), "Cannot return null from a non-@Nullable component method"), controllerProvider.get(), createStatusReporter());
  }

  @Override public NotificationEventReporter getStatusReporter() {
    return statusReporterProvider.get();
  }

  @Override
  public BrimevioLifecycle getLifecycle() {
    return Objects.requireNonNull(parentComponent.brimevioLifecycle(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public AppInstallHandler getAppInstaller() {
    return installerProvider.get();
  }

  /**
   * Each call builds a new FileDownloader. It throws NullPointerException if the parent returns a
   * null context or httpUtils.
   */
  public final FileDownloader createFileDownloader() {
    return new FileDownloader(Objects.requireNonNull(parentComponent.context(), "Cannot return null from a non-@Nullable component method"), Objects.requireNonNull(parentComponent.httpUtils(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Each call builds a new NotificationReporter from the parent's messaging hub and
   * pendingProvider's value.
   */
  public final NotificationReporter createStatusReporter() {
    return new NotificationReporter(Objects.requireNonNull(parentComponent.messagingHub(), "Cannot return null from a non-@Nullable component method"), pendingProvider.get());
  }

  @Override
  public NotificationController getNotificationController() {
    return controllerProvider.get();
  }

  /**
   * Each get() asks the parent again and keeps nothing, so a null from the parent becomes a
   * NullPointerException with the message. The provider classes below follow the same pattern for
   * other parent methods.
   */
  public static class LifecycleProvider implements o7.a_2 {
    public final CoreComponent component;

    public LifecycleProvider(CoreComponent component) {
      this.component = component;
    }

    @Override
    public Object get() {
      return Objects.requireNonNull(component.brimevioLifecycle(), "Cannot return null from a non-@Nullable component method");
    }
  }

  public static class ConfigProvider implements o7.a_2 {
    public final CoreComponent component;

    public ConfigProvider(CoreComponent component) {
      this.component = component;
    }

    @Override
    public Object get() {
      return Objects.requireNonNull(component.appConfig(), "Cannot return null from a non-@Nullable component method");
    }
  }

  public static class AppStateProvider implements o7.a_2 {
    public final CoreComponent component;

    public AppStateProvider(CoreComponent component) {
      this.component = component;
    }

    @Override
    public Object get() {
      return Objects.requireNonNull(component.appDetailsCollector(), "Cannot return null from a non-@Nullable component method");
    }
  }

  public static class SessionProvider implements o7.a_2 {
    public final CoreComponent component;

    public SessionProvider(CoreComponent component) {
      this.component = component;
    }

    @Override
    public Object get() {
      return Objects.requireNonNull(component.messagingHub(), "Cannot return null from a non-@Nullable component method");
    }
  }

  public static class HttpUtilsProvider implements o7.a_2 {
    public final CoreComponent component;

    public HttpUtilsProvider(CoreComponent component) {
      this.component = component;
    }

    @Override
    public Object get() {
      return Objects.requireNonNull(component.httpUtils(), "Cannot return null from a non-@Nullable component method");
    }
  }

  public static class MessageProvider implements o7.a_2 {
    public final CoreComponent component;

    public MessageProvider(CoreComponent component) {
      this.component = component;
    }

    @Override
    public Object get() {
      return Objects.requireNonNull(component.moshi(), "Cannot return null from a non-@Nullable component method");
    }
  }

  public static class StorageProvider implements o7.a_2 {
    public final CoreComponent component;

    public StorageProvider(CoreComponent component) {
      this.component = component;
    }

    @Override
    public Object get() {
      return Objects.requireNonNull(component.storageManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  public static class TaskProvider implements o7.a_2 {
    public final CoreComponent component;

    public TaskProvider(CoreComponent component) {
      this.component = component;
    }

    @Override
    public Object get() {
      return Objects.requireNonNull(component.taskRepository(), "Cannot return null from a non-@Nullable component method");
    }
  }

  public static class ContextProvider implements o7.a_2 {
    public final CoreComponent component;

    public ContextProvider(CoreComponent component) {
      this.component = component;
    }

    @Override
    public Object get() {
      return Objects.requireNonNull(component.context(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
