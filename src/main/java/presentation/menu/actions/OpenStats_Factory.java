/*
 * Implements Dagger's Factory for OpenStats. get pulls a fresh Context and Account from the two
 * providers on each call and hands them to newInstance, so every get builds a new OpenStats.
 * create only wraps the providers, while newInstance builds directly from values the caller
 * already has.
 */
package presentation.menu.actions;

import android.content.Context;

import com.brimevel.account.Account;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OpenStats_Factory<T> implements Factory<OpenStats<T>> {
  private final Provider<Context> contextProvider;

  private final Provider<Account> accountProvider;

  public OpenStats_Factory(Provider<Context> contextProvider, Provider<Account> accountProvider) {
    this.contextProvider = contextProvider;
    this.accountProvider = accountProvider;
  }

  @Override
  public OpenStats<T> get() {
    return newInstance(contextProvider.get(), accountProvider.get());
  }

  public static <T> OpenStats_Factory<T> create(Provider<Context> contextProvider,
      Provider<Account> accountProvider) {
    return new OpenStats_Factory<>(contextProvider, accountProvider);
  }

  public static <T> OpenStats<T> newInstance(Context context, Account account) {
    return new OpenStats<>(context, account);
  }
}
