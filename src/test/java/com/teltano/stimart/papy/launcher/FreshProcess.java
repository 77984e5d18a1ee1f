package com.teltano.stimart.papy.launcher;

import androidx.lifecycle.ViewModelProvider;

import com.brimevel.account.Account;
import com.brimevel.platform.AppManager;
import com.teltano.stimart.common.activities.SynchronizationLauncher;
import com.teltano.stimart.common.models.Person;

import java.lang.reflect.Field;

/**
 * Robolectric runs every test of a class in one process, with a new Application each time. A
 * device starts the app in a new process: this clears the statics that a new process would not
 * have (the app's singletons, and AndroidX's view-model factory, which keeps the first Application).
 */
public final class FreshProcess {

    private FreshProcess() {
    }

    public static void start() {
        clear(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        clear(Account.class, "accountSingleton", null);
        clear(Account.class, "hasBeenLoaded", false);
        clear(AppManager.class, "appManager", null);
        clear(SynchronizationLauncher.class, "resourcesRunning", false);
        Person.currentPerson = null;
    }

    private static void clear(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
