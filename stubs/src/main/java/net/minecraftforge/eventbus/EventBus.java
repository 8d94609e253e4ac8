// Stand-in for net.minecraftforge.eventbus.EventBus (Forge EventBus): plain working replacement.
// Listeners are kept with their event type (and generic filter) and dispatched by priority, then
// registration order. For a plain lambda or method reference the event type is read from the
// invokedynamic call site that made it (see LambdaTypes); only if that fails is the listener called
// with a guard that skips events its own parameter cast rejects.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.IGenericEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Object owner, EventPriority priority, boolean receiveCanceled, Class<?> eventType,
                            Type genericFilter, Consumer<Event> call, long order) {
    }

    private final List<Listener> listeners = new ArrayList<>();
    private volatile Listener[] sorted = new Listener[0];
    private long counter;
    private volatile boolean shutdown;

    public EventBus() {
    }

    private synchronized void add(Object owner, EventPriority priority, boolean receiveCanceled, Class<?> type, Type filter, Consumer<Event> call) {
        if (type != null && !Event.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Listener for a non-event type " + type.getName());
        }
        listeners.add(new Listener(owner, priority, receiveCanceled, type, filter, call, counter++));
        resort();
    }

    private void resort() {
        Listener[] a = listeners.toArray(new Listener[0]);
        java.util.Arrays.sort(a, Comparator.comparingInt((Listener l) -> l.priority.ordinal()).thenComparingLong(l -> l.order));
        sorted = a;
    }

    // ---- register(Object|Class) -------------------------------------------------------------

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> clazz = isClass ? (Class<?>) target : target.getClass();
        boolean found = false;
        for (Method m : clazz.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null) continue;
            if (Modifier.isStatic(m.getModifiers()) != isClass) {
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but is " + (isClass ? "not static" : "static")
                        + "; register " + (isClass ? "an instance" : "the class") + " instead");
            }
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take exactly one Event");
            }
            Class<?> type = m.getParameterTypes()[0];
            Type filter = null;
            if (IGenericEvent.class.isAssignableFrom(type) && m.getGenericParameterTypes()[0] instanceof ParameterizedType pt) {
                Type arg = pt.getActualTypeArguments()[0];
                if (arg instanceof ParameterizedType inner) arg = inner.getRawType();
                if (!(arg instanceof java.lang.reflect.WildcardType)) filter = arg;
            }
            Object receiver = isClass ? null : target;
            m.setAccessible(true);
            add(target, sub.priority(), sub.receiveCanceled(), type, filter, event -> invoke(m, receiver, event));
            found = true;
        }
        if (!found) {
            throw new IllegalArgumentException(clazz.getName() + " has no @SubscribeEvent methods, but register was called anyway");
        }
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            // A checked exception is wrapped in RuntimeException here; Forge's generated handlers
            // call the method directly, so it would reach the poster unwrapped.
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized void unregister(Object object) {
        listeners.removeIf(l -> l.owner == object);
        resort();
    }

    // ---- addListener ------------------------------------------------------------------------

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer) {
        addResolved(priority, receiveCancelled, null, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        addResolved(priority, receiveCancelled, eventType, consumer);
    }

    @Override
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> filter, Consumer<T> consumer) {
        addGenericListener(filter, EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> filter, EventPriority priority, Consumer<T> consumer) {
        addGenericListener(filter, priority, false, consumer);
    }

    @Override
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> filter, EventPriority priority, boolean receiveCancelled, Consumer<T> consumer) {
        addGenericResolved(filter, priority, receiveCancelled, null, consumer);
    }

    @Override
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> filter, EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        addGenericResolved(filter, priority, receiveCancelled, eventType, consumer);
    }

    private void addResolved(EventPriority priority, boolean receiveCancelled, Class<?> type, Consumer<?> consumer) {
        addGenericResolved(null, priority, receiveCancelled, type, consumer);
    }

    @SuppressWarnings("unchecked")
    private void addGenericResolved(Class<?> filter, EventPriority priority, boolean receiveCancelled, Class<?> type, Consumer<?> consumer) {
        if (type == null) type = LambdaTypes.resolve(consumer);
        Consumer<Event> call = (Consumer<Event>) consumer;
        // Forge rejects a consumer whose event type it cannot resolve; this stub instead registers
        // it for every Event and drops mismatched events through the guard below.
        if (type == null) {
            // Unresolved: the listener's own parameter cast decides; a ClassCastException raised by
            // that cast (and not inside the body) means "not for this listener".
            type = Event.class;
            Consumer<Event> raw = call;
            call = event -> {
                try {
                    raw.accept(event);
                } catch (ClassCastException e) {
                    StackTraceElement[] st = e.getStackTrace();
                    // A cast failing inside the listener body leaves the listener's own frame on
                    // top, so it is rethrown rather than treated as a mismatch.
                    if (st.length == 0 || !st[0].getClassName().startsWith(EventBus.class.getName())) throw e;
                }
            };
        }
        add(consumer, priority, receiveCancelled, type, filter, call);
    }

    // ---- post -------------------------------------------------------------------------------

    @Override
    public boolean post(Event event) {
        if (shutdown) return false;
        Type generic = event instanceof IGenericEvent<?> g ? g.getGenericType() : null;
        // Forge catches a listener's throwable, hands it to the bus's exception handler and
        // rethrows it; here it propagates straight to the caller of post, and later listeners are
        // skipped.
        for (Listener l : sorted) {
            if (!l.eventType.isInstance(event)) continue;
            if (l.genericFilter != null && l.genericFilter != generic) continue;
            if (event.isCanceled() && !l.receiveCanceled) continue;
            event.setPhase(l.priority);
            l.call.accept(event);
        }
        return event.isCancelable() && event.isCanceled();
    }

    @Override
    public void shutdown() {
        shutdown = true;
    }

    @Override
    public void start() {
        shutdown = false;
    }
}
