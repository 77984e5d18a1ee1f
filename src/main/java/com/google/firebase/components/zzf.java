package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;
import com.google.firebase.inject.Provider;

import j$.util.DesugarCollections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Builds the component list once in the constructor and maps every interface a component declares
 * to that component's provider.
 */
public final class zzf extends zza {
  private final Map<Class<?>, zzj<?>> zzb = new HashMap<>();

  private final zzh zzc;
  private final List<Component<?>> zza;

  public zzf(
      Executor asyncExecutor,
      Iterable<ComponentRegistrar> registrars,
      Component<?>... additionalComponents) {
    zzc = new zzh(asyncExecutor);

    List<Component<?>> componentsToAdd = new ArrayList<>();
    // The event bus is registered as a component itself, so other components can depend on zzh,
    // Subscriber or Publisher.
    componentsToAdd.add(
        Component.of(zzc, zzh.class, Subscriber.class, Publisher.class));
    for (ComponentRegistrar registrar : registrars) {
      componentsToAdd.addAll(registrar.getComponents());
    }

    // Extra components follow the registrar components in the list.
    Collections.addAll(componentsToAdd, additionalComponents);
    this.zza =
        DesugarCollections.unmodifiableList(Component$1.zza(componentsToAdd));
    for (Component<?> component : this.zza) {
      // Interfaces are keys of a HashMap, so a later component declaring the same interface
      // replaces the earlier provider.
      zza(component);
    }

    // Runs only after every component is registered; a required dependency with no provider throws
    // MissingDependencyException.
    zza();
  }

  /**
   * Retrieves a provider from the container.
   *
   * @param anInterface the class object of the interface for which the provider should provide
   *     instances
   * @return the provider instance or `null` if no provider is registered for that interface.
   */
  @Override
  public final <T> Provider<T> getProvider(Class<T> anInterface) {
    Preconditions.checkNotNull(anInterface, "Null interface requested.");
    // Returns null when nothing is registered for the interface.
    return (Provider<T>) zzb.get(anInterface);
  }

  /**
   * Instantiates the components selected by their eagerness flags, then flushes queued events.
   */
  public final void zza(boolean isDefaultApp) {
    for (Component<?> component : zza) {
      if (component.zze() || (component.zzf() && isDefaultApp)) {
        // Request the component for its instance. Ignore the instance for now.
        get(component.zza().iterator().next());
      }
    }

    // Queued events are flushed only after the eager components have been requested.
    zzc.zza();
  }

  private <T> void zza(Component<T> component) {
    zzj<T> provider = new zzj<>(component.zzc(), new zzl(component, this));
    for (Class<? super T> anInterface : component.zza()) {
      zzb.put(anInterface, provider);
    }
  }

  private void zza() {
    for (Component<?> component : zza) {
      for (Dependency dep : component.zzb()) {
        if (dep.zzb() && !zzb.containsKey(dep.zza())) {
          throw new MissingDependencyException(
              String.format(
                  "Unsatisfied dependency for component %s: %s", component, dep.zza()));
        }
      }
    }
  }
}
