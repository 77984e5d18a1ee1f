/*
 * Inflates the generic app bar layout, writes the stored title into its title view and, when a
 * badge is set, adds the badge's own view to the bar's badge frame. Fragment.composeView calls
 * getView and puts the result in its app bar slot. The setters change only the stored fields, so a
 * change shows on the next getView.
 */
package presentation.main.components;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.legacy.common.utils.IComponent;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.papy.R;
import com.brimevel.utils.StimartTextView;

public class AppBar implements IComponent {

    private String title;
    private BadgeAppBar badgeAppBar;
    private IAction action;

    public AppBar(String title, BadgeAppBar badgeAppBar) {
        this.title = title;
        this.badgeAppBar = badgeAppBar;
        this.action = null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BadgeAppBar getBadgeAppBar() {
        return badgeAppBar;
    }

    public void setBadgeAppBar(BadgeAppBar badgeAppBar) {
        this.badgeAppBar = badgeAppBar;
    }

    public IAction getAction() {
        return action;
    }

    public void setAction(IAction action) {
        this.action = action;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container, MenuViewModel menuViewModel, androidx.fragment.app.Fragment parentFragment) {
        // attachToRoot is false, so the caller decides where the bar is added, and the container
        // only supplies layout params.
        View view = inflater.inflate(R.layout.generic_app_bar_view, container, false);

        StimartTextView titleAppBar = view.findViewById(R.id.title_app_bar);
        FrameLayout frameLayoutAppBar = view.findViewById(R.id.frame_layout_badge_app_bar);

        titleAppBar.setText(getTitle());

        if (badgeAppBar != null) {
            // BadgeAppBar inflates without attaching, so its view joins the frame only through
            // this addView; with no badge the frame keeps its inflated content.
            frameLayoutAppBar.addView(badgeAppBar.getView(inflater, frameLayoutAppBar, menuViewModel, parentFragment));
        }

        return view;
    }
}
