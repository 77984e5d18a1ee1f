/*
 * Holds the content of the header banner: a coach number, two text lines, an optional custom view
 * and an action. getView inflates the header layout and pushes the texts and the custom view into
 * it through the same setters that update the stored fields. It routes soft and long clicks on the
 * whole banner to the action, with a null payload and the clicked view. Because the setters write
 * to a given view as well as to the field, they can also update a banner that is already on
 * screen.
 */
package presentation.main.components;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.legacy.common.utils.IComponent;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.papy.R;

public class Banner implements IComponent {

    private int coach;
    private String topText;
    private String bottomText;
    private View customView;
    private IAction action;

    public IAction getAction() {
        return action;
    }

    public void setAction(IAction action) {
        this.action = action;
    }

    public Banner(int coach, String topText, String bottomText, View view, IAction action) {
        this.coach = coach;
        this.topText = topText;
        this.bottomText = bottomText;
        this.customView = view;
        this.action = action;
    }

    public int getCoach() {
        return coach;
    }

    public void setCoach(int coach) {
        this.coach = coach;
    }

    public String getTopText() {
        return topText;
    }

    /**
     * A null text view only stores the value, which lets the text be set before any view exists.
     */
    public void setTopText(TextView topTextView, String topText) {
        if (topTextView != null)
            topTextView.setText(topText);
        this.topText = topText;
    }

    public String getBottomText() {
        return bottomText;
    }

    public void setBottomText(TextView bottomTextView, String bottomText) {
        if (bottomTextView != null)
            bottomTextView.setText(bottomText);
        this.bottomText = bottomText;
    }

    public View getCustomView() {
        return customView;
    }

    public void setCustomView(FrameLayout customViewHeaderFragment, View customView) {
        // The frame is changed only when a view was already stored. When none was stored, the new
        // view is just kept and the frame is left as it is.
        if (getCustomView() != null) {
            customViewHeaderFragment.removeAllViews();
            if (customView != null && customView.getParent() instanceof ViewGroup)
                ((ViewGroup) customView.getParent()).removeView(customView);
            customViewHeaderFragment.addView(customView);
        }
        this.customView = customView;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container, MenuViewModel menuViewModel, androidx.fragment.app.Fragment parentFragment) {
        View view = inflater.inflate(R.layout.generic_header_view, container, false);

        TextView topTextView = view.findViewById(R.id.top_text);
        setTopText(topTextView, this.topText);

        TextView bottomTextView = view.findViewById(R.id.bottom_text);
        setBottomText(bottomTextView, this.bottomText);

        FrameLayout customViewHeaderFragment = view.findViewById(R.id.custom_view_header_fragment);
        // Passing the stored view clears the fresh frame and adds that view to it. A view has only
        // one parent, so the view is first taken out of any earlier frame it still sits in.
        setCustomView(customViewHeaderFragment, this.customView);

        view.setOnClickListener(view1 -> {
            if (action != null)
                action.action(IAction.TouchType.SOFT, null, view1);
        });

        view.setOnLongClickListener(view1 -> {
            if (action != null)
                action.action(IAction.TouchType.LONG, null, view1);
            // Returning true consumes the long press, so the plain click listener does not also
            // fire after it.
            return true;
        });

        return view;
    }

}
