/*
 * Builds and shows an icon-bearing popup menu for the current game and reports whether that game
 * is in the signed-in person's favorites. showPopupMenu creates the menu, stores it in the
 * popupMenu field, forces icons on, then hands it to setupMenuItems before attaching the dismiss
 * listener and showing it. setupMenuItems styles the titles and picks the favorite item's label,
 * colour and icon from isGameAddedToFavorite. It also wraps each item in a custom action view.
 * Game.currentGame and Person.currentPerson are read as shared global state throughout.
 */
package features.favorite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.papy.R;

import java.util.List;

public class PopupMenuComponentImpl implements PopupMenuComponent {

    private final Context context;
    /**
     * Set by showPopupMenu and read by reSizeIcon; it holds the menu that was built most recently.
     */
    private PopupMenu popupMenu;

    public PopupMenuComponentImpl(Context context) {
        this.context = context;
    }

    @Override
    public void showPopupMenu(View targetView, PopupMenuListener menuListener, PopupMenu.OnDismissListener dismissListener) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.PopupMenuStyle);
        popupMenu = new PopupMenu(wrapper, targetView);
        popupMenu.inflate(R.menu.game_floating_menu_context);

        // From API 29 PopupMenu can force icons on directly; older versions get icons only when
        // the menu is a MenuBuilder, and otherwise they stay hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popupMenu.setForceShowIcon(true);
        } else {
            Menu menu = popupMenu.getMenu();
            if (menu instanceof MenuBuilder) {
                ((MenuBuilder) menu).setOptionalIconsVisible(true);
            }
        }

        setupMenuItems(popupMenu, menuListener);
        popupMenu.setOnDismissListener(dismissListener);
        popupMenu.show();
    }

    /**
     * reSizeIcon uses the popupMenu field rather than this parameter, so showPopupMenu must have
     * assigned the field first, or the call throws on a null field.
     */
    @Override
    public void setupMenuItems(PopupMenu popupMenu, PopupMenuListener menuListener) {
        Menu menu = popupMenu.getMenu();
        // Builds a resource name from the mnemonic, e.g. "ABC" looks up string title_game_abc;
        // getIdentifier returns 0 when no such string exists.
        int stringId = context.getResources().getIdentifier("title_game_" + Game.currentGame.mnemonic.toLowerCase(), "string", context.getPackageName());

        // With no matching string, the title item has no text.
        if (stringId == 0) {
            MenuItem gameTitle = menu.findItem(R.id.game_title);
            gameTitle.setTitle(null);
        } else {
            MenuItem gameTitle = menu.findItem(R.id.game_title);
            String itemText = context.getString(stringId);
            SpannableString spannableString = new SpannableString(itemText);
            spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, spannableString.length(), 0);
            spannableString.setSpan(new RelativeSizeSpan(0.9f), 0, spannableString.length(), 0);
            gameTitle.setTitle(spannableString);
        }

        // Starts at index 1, so the first item keeps its own size while every later item is
        // enlarged to 130%.
        for (int i = 1; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            CharSequence title = menuItem.getTitle();
            SpannableString spannableString = new SpannableString(title);
            spannableString.setSpan(new RelativeSizeSpan(1.3f), 0, spannableString.length(), 0);
            menuItem.setTitle(spannableString);
        }

        boolean isGameAddedToFavorite = isGameAddedToFavorite();
        MenuItem favoriteMenuItem = menu.findItem(R.id.add_to_favorites);

        // The favorite toggle appears only when someone is signed in, and it flips between remove
        // (red, unfavorite icon) and add (black, favorite icon).
        if (Person.currentPerson != null) {
            favoriteMenuItem.setVisible(true);
            if (isGameAddedToFavorite) {
                String title = context.getString(R.string.remove_from_favorite);
                SpannableString spannableString = new SpannableString(title);
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString.length(), 0);
                spannableString.setSpan(new RelativeSizeSpan(1.3f), 0, spannableString.length(), 0);
                favoriteMenuItem.setTitle(spannableString);
                reSizeIcon(R.id.add_to_favorites, R.drawable.icon_unfavorite);
            } else {
                String title = context.getString(R.string.add_to_favorite);
                SpannableString spannableString = new SpannableString(title);
                spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length(), 0);
                spannableString.setSpan(new RelativeSizeSpan(1.3f), 0, spannableString.length(), 0);
                favoriteMenuItem.setTitle(spannableString);
                reSizeIcon(R.id.add_to_favorites, R.drawable.icon_favorite);
            }
        } else {
            favoriteMenuItem.setVisible(false);
        }

        boolean hasLevel = Game.currentGame.hasLevel;
        // Difficulty items are hidden in every case.
        menu.findItem(R.id.easy).setVisible(false);
        menu.findItem(R.id.medium).setVisible(false);
        menu.findItem(R.id.hard).setVisible(false);
        // Passing 0 makes reSizeIcon rescale the icon the favorite item already has.
        reSizeIcon(R.id.add_to_favorites, 0);

        popupMenu.getMenuInflater();

        // Each item's current title and icon are copied into a view inflated from
        // menu_item_layout. This loop must therefore run after all titles and icons are final,
        // because later setTitle calls would not reach these views.
        for (int i = 0; i < popupMenu.getMenu().size(); i++) {
            MenuItem menuItem = popupMenu.getMenu().getItem(i);
            LayoutInflater mLayoutInflater = LayoutInflater.from(context);
            ConstraintLayout menuItemLayout = (ConstraintLayout) mLayoutInflater.inflate(R.layout.menu_item_layout, null);
            ImageView icon = menuItemLayout.findViewById(R.id.menu_item_icon);
            TextView title = menuItemLayout.findViewById(R.id.menu_item_text);
            title.setText(menuItem.getTitle());
            icon.setImageDrawable(menuItem.getIcon());
            menuItem.setActionView(menuItemLayout);
        }

        // The class only registers menuListener for clicks and never calls its difficulty or
        // favorite methods itself.
        popupMenu.setOnMenuItemClickListener(menuListener);
    }

    @Override
    public boolean isGameAddedToFavorite() {
        if (Person.currentPerson != null) {
            Extractor extractor = new Extractor(context);
            extractor.open();
            Person person = extractor.getPersonById(Person.currentPerson.getId());
            List<String> favoriteList = person.getFavoriteGamesList();

            if (favoriteList != null) {
                boolean isFavorite = favoriteList.contains(Game.currentGame.mnemonic);
                extractor.close();
                return isFavorite;
            }

            extractor.close();
        }
        return false;
    }


    /**
     * Adds callbacks for a chosen difficulty and a favorite toggle to the platform click listener.
     */
    public interface PopupMenuListener extends PopupMenu.OnMenuItemClickListener {
        void onDifficultyMenuItemClick(int difficulty);
        void onFavoriteMenuItemClick(boolean isFavorite);
    }

    /**
     * Sets a dp40-pixel square version of the drawable as the icon of both add_to_favorites and
     * the idIconRes item; iconRes 0 reuses that item's current icon.
     */
    public void reSizeIcon(int idIconRes, int iconRes) {
        Menu menu = popupMenu.getMenu();
        Drawable drawable;

        if (iconRes == 0) {
            drawable = menu.findItem(idIconRes).getIcon();
        } else {
            drawable = context.getResources().getDrawable(iconRes);
        }

        int widthHeight = context.getResources().getDimensionPixelSize(R.dimen.dp40);
        Drawable iconDr;

        // Bitmaps are rescaled with filtering, and vectors on API 21+ are drawn into a new
        // ARGB_8888 bitmap. Other drawables are used unscaled, and below API 21 the icon becomes
        // null.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), widthHeight, widthHeight, true);
            iconDr = new BitmapDrawable(context.getResources(), bitmap);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (drawable instanceof VectorDrawable) {
                VectorDrawable vectorDr = (VectorDrawable) drawable;
                Bitmap bitmap = Bitmap.createBitmap(widthHeight, widthHeight, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                vectorDr.setBounds(0, 0, c.getWidth(), c.getHeight());
                vectorDr.draw(c);
                iconDr = new BitmapDrawable(context.getResources(), bitmap);
            } else {
                iconDr = drawable;
            }
        } else {
            iconDr = null;
        }

        menu.findItem(R.id.add_to_favorites).setIcon(iconDr);
        menu.findItem(idIconRes).setIcon(iconDr);
    }
}
