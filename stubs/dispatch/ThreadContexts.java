package dispatch;

import continuations.ContextSet;

/**
 * Stand-in for kotlinx.coroutines' thread context updates: installs a context's thread state on
 * the current thread and restores the previous one.
 */
public final class ThreadContexts {
    /** Returned by update when there is no thread state to install */
    public static final Object NO_ELEMENTS = new symbols.Marker("NO_THREAD_ELEMENTS", 4);

    private ThreadContexts() {
    }

    public static Object update(ContextSet context, Object countOrElement) {
        return countOrElement instanceof Element ? ((Element) countOrElement).updateThreadContext(context) : NO_ELEMENTS;
    }

    public static void restore(ContextSet context, Object oldState) {
        if (oldState == NO_ELEMENTS) {
            return;
        }
        Element element = context.get(Element.class);
        element.restoreThreadContext(context, oldState);
    }

    /** A context element (kept under its class) with thread state of its own */
    public interface Element {
        Object updateThreadContext(ContextSet context);

        void restoreThreadContext(ContextSet context, Object oldState);
    }
}
