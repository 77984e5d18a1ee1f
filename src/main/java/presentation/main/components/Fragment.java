/*
 * Assembles a whole menu screen from its optional parts. It inflates the fragment layout, then
 * builds the app bar, the banner and the body in that order and puts each into its own slot. Each
 * slot is emptied before its part is added, so any placeholder in the layout is replaced, and a
 * null part leaves its slot as inflated. The body alone also gets the fragment's root view,
 * because it shows or hides views outside its slot.
 */
package presentation.main.components;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.papy.R;

import utils.ViewComposer;

public class Fragment<T extends androidx.fragment.app.Fragment> implements ViewComposer {

    private String id;
    private AppBar appBar;
    private Banner banner;
    private Body body;

    public Fragment(String id, AppBar appBar, Banner banner, Body body) {
        this.id = id;
        this.appBar = appBar;
        this.banner = banner;
        this.body = body;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public AppBar getAppBar() {
        return appBar;
    }

    public void setAppBar(AppBar appBar) {
        this.appBar = appBar;
    }

    /**
     * The banner is exposed as the header, matching the frame_layout_header slot it fills.
     */
    public Banner getHeader() {
        return banner;
    }

    public void setHeader(Banner banner) {
        this.banner = banner;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    @Override
    public View composeView(LayoutInflater inflater, ViewGroup container, MenuViewModel menuViewModel, androidx.fragment.app.Fragment parentFragment) {
        View view = inflater.inflate(R.layout.generic_fragment_menu, container, false);

        // All three slots are cast to ViewGroup below, so the layout must declare each of them as
        // a ViewGroup.
        View frameLayoutAppBar = view.findViewById(R.id.frame_layout_appbar);
        View frameLayoutHeader = view.findViewById(R.id.frame_layout_header);
        View frameLayoutBody = view.findViewById(R.id.frame_layout_body);

        if(appBar != null) {
            // Each part inflates against its slot only for layout params; the removeAllViews and
            // addView that follow are what attach it.
            View customView = appBar.getView(inflater, ((ViewGroup) frameLayoutAppBar), menuViewModel, parentFragment);
            ((ViewGroup) frameLayoutAppBar).removeAllViews();
            ((ViewGroup) frameLayoutAppBar).addView(customView);
        }

        if(banner != null) {
            View customView = banner.getView(inflater, ((ViewGroup) frameLayoutHeader), menuViewModel, parentFragment);
            ((ViewGroup) frameLayoutHeader).removeAllViews();
            ((ViewGroup) frameLayoutHeader).addView(customView);
        }

        if(body != null) {
            Log.e("FRAGMENT", "parentFragment : " + parentFragment);
            View customView = body.getView(view, inflater, ((ViewGroup) frameLayoutBody), menuViewModel, parentFragment);
            ((ViewGroup) frameLayoutBody).removeAllViews();
            ((ViewGroup) frameLayoutBody).addView(customView);
        }

        return view;
    }
}
