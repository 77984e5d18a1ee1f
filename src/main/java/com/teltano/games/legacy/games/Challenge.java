package com.teltano.games.legacy.games;

/**
 * One round of a game: a question and its options, the options being of type T (a text, a
 * shape, ...).
 */
public abstract class Challenge<T> {

    /** The option at the given index. */
    public abstract T getOption(int index);

    /** Whether the option at the given index is a right answer. */
    public abstract boolean isValid(int index);

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
