// Stand-in for NeoForge's event bus: handlers by @SubscribeEvent or by listener, reached by the event's class and supertypes.
package net.neoforged.bus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public interface IEventBus {
    void register(Object target);
    <T extends Event> void addListener(Consumer<T> listener);
    <T extends Event> T post(T event);

    static IEventBus create() { return new Bus(); }

    final class Bus implements IEventBus {
        private record Handler(Class<?> type, Consumer<Object> call) {}
        /**
         * Handlers run in registration order; the real bus orders them by EventPriority first.
         */
        private final List<Handler> handlers = new CopyOnWriteArrayList<>();

        @Override public void register(Object target) {
            boolean statics = target instanceof Class<?>;
            Class<?> type = statics ? (Class<?>) target : target.getClass();
            for (Method m : type.getDeclaredMethods()) {
                if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != statics) continue;
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) throw new IllegalArgumentException("Bad handler " + m);
                m.setAccessible(true);
                Object owner = statics ? null : target;
                handlers.add(new Handler(m.getParameterTypes()[0], e -> invoke(m, owner, e)));
            }
        }

        private static void invoke(Method m, Object owner, Object event) {
            try { m.invoke(owner, event); }
            catch (InvocationTargetException e) { throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause()); }
            catch (IllegalAccessException e) { throw new IllegalStateException(e); }
        }

        // The listener's event type is not known from a lambda; a listener that casts the event to another type is skipped.
        @SuppressWarnings("unchecked")
        @Override public <T extends Event> void addListener(Consumer<T> listener) {
            handlers.add(new Handler(null, e -> ((Consumer<Object>) (Consumer<?>) listener).accept(e)));
        }

        @Override public <T extends Event> T post(T event) {
            for (Handler h : handlers) {
                if (h.type != null && !h.type.isInstance(event)) continue;
                // Stops at the first cancel so no later handler sees the event; the real bus still
                // calls handlers registered with receiveCanceled.
                if (event instanceof ICancellableEvent c && c.isCanceled()) break;
                if (h.type != null) { h.call.accept(event); continue; }
                try { h.call.accept(event); }
                catch (ClassCastException e) { if (!wrongType(e)) throw e; }
            }
            return event;
        }

        private static boolean wrongType(ClassCastException e) {
            StackTraceElement[] trace = e.getStackTrace();
            for (StackTraceElement el : trace) {
                if (el.getClassName().contains("$$Lambda")) continue;
                return el.getClassName().equals(Bus.class.getName());
            }
            return true;
        }
    }
}
