/*
 * Shows a form error by wrapping the message in a FormErrorFragment and showing it on the given
 * fragment manager.
 */
package features.auth;

import androidx.fragment.app.FragmentManager;

public class FormErrorComponent implements HandlerFormError {

    @Override
    public void show (String error , FragmentManager supportFragmentManager) {
        FormErrorFragment fef = new FormErrorFragment(error);
        fef.show(supportFragmentManager , "FormErrorComponent");

    }
}
