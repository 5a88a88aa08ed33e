// Stand-in for Forge's event bus: dispatch by event type (and generic type) in priority order.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Type generic,
            Consumer<Event> call) {
    }

    private final String name;
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<Class<?>, List<Listener>> byType = new HashMap<>();

    public EventBus(String name) {
        this.name = name;
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        for (Method m : cls.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null) {
                continue;
            }
            Class<?>[] params = m.getParameterTypes();
            if (Modifier.isStatic(m.getModifiers()) != statics || params.length != 1
                    || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Bad @SubscribeEvent method " + m);
            }
            Type generic = null;
            if (GenericEvent.class.isAssignableFrom(params[0])
                    && m.getGenericParameterTypes()[0] instanceof ParameterizedType pt) {
                generic = pt.getActualTypeArguments()[0];
            }
            Object receiver = statics ? null : target;
            m.setAccessible(true);
            add(new Listener(sub.priority(), sub.receiveCanceled(), params[0], generic, e -> invoke(m, receiver, e)));
        }
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) {
                throw r;
            }
            if (e.getCause() instanceof Error err) {
                throw err;
            }
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        // Forge's addListener refuses a Consumer whose event type is a GenericEvent and points to
        // addGenericListener, while this accepts it with no generic filter.
        Class<?> type = null;
        for (Method m : listener.getClass().getMethods()) {
            if (m.getName().equals("accept") && !m.isBridge() && m.getParameterCount() == 1
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                type = m.getParameterTypes()[0];
            }
        }
        @SuppressWarnings("unchecked")
        Consumer<Event> raw = (Consumer<Event>) listener;
        if (type != null) {
            add(new Listener(EventPriority.NORMAL, false, type, null, raw));
            return;
        }
        // A lambda hides its parameter type: it hears every event and skips those its cast refuses.
        add(new Listener(EventPriority.NORMAL, false, Event.class, null, e -> {
            try {
                raw.accept(e);
            } catch (ClassCastException ex) {
                StackTraceElement[] trace = ex.getStackTrace();
                if (trace.length == 0 || !trace[0].getClassName().equals(EventBus.class.getName())) {
                    throw ex;
                }
            }
        }));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type,
            Consumer<T> listener) {
        add(new Listener(priority, receiveCanceled, type, null, e -> listener.accept((T) e)));
    }

    private synchronized void add(Listener listener) {
        listeners.add(listener);
        byType.clear();
    }

    @Override
    public boolean post(Event event) {
        List<Listener> targets;
        synchronized (this) {
            targets = byType.computeIfAbsent(event.getClass(), c -> listeners.stream()
                    .filter(l -> l.type().isAssignableFrom(c))
                    .sorted(Comparator.comparing(Listener::priority))
                    .toList());
        }
        for (Listener l : targets) {
            if (l.generic() != null
                    && !(event instanceof GenericEvent<?> g && l.generic().equals(g.getGenericType()))) {
                continue;
            }
            if (!event.isCanceled() || l.receiveCanceled()) {
                l.call().accept(event);
            }
        }
        return event.isCanceled();
    }

    /** Host-only: forget every listener (used when the host loads the mod again in the same JVM). */
    public synchronized void clear() {
        listeners.clear();
        byType.clear();
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }
}
