/*
 * Contract for showing a form error message through a given fragment manager.
 */
package features.auth;

import androidx.fragment.app.FragmentManager;

public interface HandlerFormError {
    void show (String error , FragmentManager supportFragmentManager);
}
