/*
 * Builds one of the app's own Fragment components, taking no arguments.
 */
package utils;

import presentation.main.components.Fragment;

public interface ViewBuilder {
    Fragment build();
}
