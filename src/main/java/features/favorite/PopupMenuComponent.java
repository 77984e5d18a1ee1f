/*
 * Contract for showing a themed popup menu over a view, filling in its items, and checking whether
 * the current game is a favorite.
 */
package features.favorite;

import android.view.View;
import android.widget.PopupMenu;

public interface PopupMenuComponent {
    void showPopupMenu(View targetView, PopupMenuComponentImpl.PopupMenuListener menuListener, PopupMenu.OnDismissListener dismissListener);
    void setupMenuItems(PopupMenu popupMenu, PopupMenuComponentImpl.PopupMenuListener menuListener);
    boolean isGameAddedToFavorite();
}
