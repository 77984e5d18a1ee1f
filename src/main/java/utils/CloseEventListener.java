/*
 * Single-method callback that is handed a Person.
 */
package utils;

import com.teltano.stimart.common.models.Person;

public interface CloseEventListener {
    void eventListener(Person person);
}
