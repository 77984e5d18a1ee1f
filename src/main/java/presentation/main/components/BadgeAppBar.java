/*
 * Builds the tappable badge of the app bar. It inflates the badge layout, shows the current
 * person's icon when there is one, and sends a soft touch to the stored action on each click.
 * AppBar adds the returned view into its badge frame.
 */
package presentation.main.components;

import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.legacy.common.utils.IComponent;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.papy.R;

public class BadgeAppBar <T> implements IComponent {

    private IAction action;

    public BadgeAppBar(IAction action) {
        this.action = action;
    }

    public IAction getAction() {
        return action;
    }

    public void setAction(IAction action) {
        this.action = action;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container, MenuViewModel menuViewModel, androidx.fragment.app.Fragment parentFragment) {
        View view = inflater.inflate(R.layout.badge_app_bar_view, container, false);

        FrameLayout frameContainer = view.findViewById(R.id.frame_container);
        ImageView img = view.findViewById(R.id.img);

        // With no current person, or one without an icon, the image keeps what the layout sets.
        // The icon name is looked up at runtime as a drawable in the app's package, and
        // getIdentifier returns 0 when no such drawable exists.
        if (Person.currentPerson != null) {
            if (Person.currentPerson.hasIcon()) {
                Resources resources = img.getContext().getResources();
                final int resourceId = resources.getIdentifier(
                        Person.currentPerson.getIconResourceName(), "drawable",
                        img.getContext().getPackageName());
                img.setImageResource(resourceId);
            }
        }

        // The action is read when the click happens, not when the view is built, so a setAction
        // after getView still takes effect. A null action makes the click do nothing.
        view.setOnClickListener(view1 -> {
            Log.d("frame_container", "frame_container : " + frameContainer);
            if (action != null)
                action.action(IAction.TouchType.SOFT);
        });

        return view;
    }

}
