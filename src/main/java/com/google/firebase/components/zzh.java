/*
 * Routes each event to the handlers subscribed for its class, running each handler on the executor
 * it subscribed with or on the default one. Events published before zza() is called are held in a
 * queue. zza() detaches that queue under the lock and republishes each event, and from then on
 * publish dispatches directly. The outer map is guarded by this object's lock, while each handler
 * set is a ConcurrentHashMap, so dispatch can walk it outside the lock while subscriptions change.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import j$.util.concurrent.ConcurrentHashMap;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * A basic {@link Publisher} and {@link Subscriber} implementation.
 */
class zzh implements Publisher, Subscriber {
  /**
   * Executor given to handlers that subscribe without one of their own.
   */
  private final Executor zzc;
  /**
   * Event class to its handlers, each mapped to its executor. Subscribing the same handler again
   * replaces its executor.
   */
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>>
      zza = new HashMap<>();
  /**
   * Pending events. It becomes null once zza() has flushed it, which switches publish to direct
   * dispatch.
   */
  private Queue<Event<?>> zzb = new ArrayDeque<>();

  zzh(Executor defaultExecutor) {
    this.zzc = defaultExecutor;
  }

  @Override
  public void publish(Event<?> event) {
    Preconditions.checkNotNull(event);

    // Until the pending queue has been flushed, events are queued and published later.
    synchronized (this) {
      if (zzb != null) {
        zzb.add(event);
        return;
      }
    }
    // Each handler is submitted on its own, so the order between handlers depends on the
    // executors. Lookup uses the event's exact type, so handlers registered for a supertype are
    // not called.
    for (final Map.Entry<EventHandler<Object>, Executor> entry : zza(event)) {
      entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
    }
  }

  /**
   * Returns a live view of the handler set, not a copy, or an empty set when nothing is subscribed
   * for that type.
   */
  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> zza(Event<?> event) {
    Map<EventHandler<Object>, Executor> handlers = zza.get(event.getType());
    if (handlers == null) {
      return Collections.emptySet();
    }
    return handlers.entrySet();
  }

  @Override
  public synchronized <T> void subscribe(
      Class<T> type, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    if (!zza.containsKey(type)) {
      zza.put(type, new ConcurrentHashMap<>());
    }
    ConcurrentHashMap<EventHandler<Object>, Executor> handlers = zza.get(type);
    // We can safely cast here because we ensure subscribers for a type are the correct handler
    // type.
    handlers.put((EventHandler<Object>) handler, executor);
  }

  @Override
  public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
    subscribe(type, zzc, handler);
  }

  @Override
  public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    if (!zza.containsKey(type)) {
      return;
    }
    ConcurrentHashMap<EventHandler<Object>, Executor> handlers = zza.get(type);
    handlers.remove(handler);
    // Removing the last handler drops the type entry, so the outer map never keeps empty handler
    // sets.
    if (handlers.isEmpty()) {
      zza.remove(type);
    }
  }

  final void zza() {
    Queue<Event<?>> previousQueue = null;
    synchronized (this) {
    // Only the first call finds a queue. Events published concurrently either land in the old
    // queue before the swap or are dispatched directly after it, possibly ahead of queued ones
    // still being replayed.
    if (zzb != null) {
        previousQueue = zzb;
        zzb = null;
      }
    }
    if (previousQueue != null) {
      // Replay runs outside the lock. Because the queue is now null, publish dispatches each event
      // directly, in queue order.
      for (Event<?> event : previousQueue) {
        publish(event);
      }
    }
  }
}
