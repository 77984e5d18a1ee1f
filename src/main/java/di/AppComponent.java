/*
 * Empty class with no members or behaviour.
 */
package di;

public class AppComponent {
}
