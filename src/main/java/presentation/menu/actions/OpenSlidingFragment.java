/*
 * Handles clicks on menu sections by showing the section's subsections, either in the detail pane
 * of a SlidingPaneLayout or in a NestedFragment dialog. The six-argument action uses the pane only
 * when the Sliding state is on and the device is a tablet in landscape. In that case it also moves
 * the highlight from the previously clicked item view to the new one, using the shared static
 * list. The three-argument action checks only the Sliding state and leaves highlights alone.
 * Sections with no subsections do nothing in either overload.
 */
package presentation.menu.actions;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.presentation.menu.NestedFragment;
import com.teltano.games.presentation.menu.PersistenceItemClick;
import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.papy.R;
import com.brimevel.utils.StimartTextView;

import java.util.ArrayList;
import java.util.List;

public class OpenSlidingFragment<T> implements IAction<T>
{
	private static final String TAG = OpenSlidingFragment.class.getSimpleName();
	/**
	 * Static, so it is shared by every instance. Each click resets the item views recorded so far
	 * and then clears them, so only the last clicked item is kept.
	 */
	private static final List<PersistenceItemClick> persistenceItemClicks = new ArrayList<>();
	private final FragmentManager fragmentManager;
	private final MenuViewModel menuViewModel;
	private final SlidingPaneLayout slidingPaneLayout;
	private final Context context;

	public OpenSlidingFragment(FragmentManager fragmentManager, MenuViewModel menuViewModel, SlidingPaneLayout slidingPaneLayout, Context context)
	{
		this.fragmentManager = fragmentManager;
		this.menuViewModel = menuViewModel;
		this.slidingPaneLayout = slidingPaneLayout;
		this.context = context;
	}

	@Override
	public void action(TouchType touchType, T param, Sliding sliding, View view, int itemPosition, int itemCount)
	{
		// The parameter is cast to Section, so any other type throws ClassCastException before
		// anything is shown.
		Section section = (Section) param;
		if (section.getSubSections().size() > 0)
		{
			if (sliding.getState() && isTabletInLandscape(context))
			{
				// This must run before the list is cleared. Otherwise the previously clicked view
				// would keep its pressed look and white text.
				removeAllFocus();
				persistenceItemClicks.clear();
				persistenceItemClicks.add(new PersistenceItemClick(view, itemPosition, itemCount));
				setFocus(view, itemPosition, itemCount);
				slidingOpen(slidingPaneLayout, fragmentManager, menuViewModel, section, sliding);
			}
			else
			{
				basicOpen(fragmentManager, menuViewModel, section, sliding);
			}
		}
	}

	@Override
	public void action(TouchType touchType, T param, Sliding sliding)
	{
		Section section = (Section) param;
		if (section.getSubSections().size() > 0)
		{
			if (sliding.getState())
			{
				slidingOpen(slidingPaneLayout, fragmentManager, menuViewModel, section, sliding);
			}
			else
			{
				basicOpen(fragmentManager, menuViewModel, section, sliding);
			}
		}
	}

	/**
	 * Picks the pressed background by the item's place in its list: a lone item or a middle item
	 * gets the plain drawable, while the first and last items get their own. For count 3, position
	 * 0 gets the first drawable, 1 the plain one and 2 the last one. For count 1 the lone-item
	 * branch wins, even though position 0 is also the first.
	 */
	private void setFocus(View view, int position, int count)
	{
		Log.e(TAG, "setFocus");
		TextView textView = view.findViewById(R.id.title);
		textView.setTextColor(context.getResources().getColor(R.color.white));

		if (count == 1)
		{
			view.setBackgroundResource(R.drawable.pressed_background_settings_item);
		}
		else if (position == 0)
		{
			view.setBackgroundResource(R.drawable.pressed_first_background_settings_item);
		}
		else if (position == count - 1)
		{
			view.setBackgroundResource(R.drawable.pressed_last_background_settings_item);
		}
		else
		{
			view.setBackgroundResource(R.drawable.pressed_background_settings_item );
		}
	}

	/**
	 * Restores each recorded view using the same position rules as setFocus, but with the default
	 * drawables and black title text. The title view is read as a StimartTextView, so a view of
	 * another type there throws ClassCastException.
	 */
	private void removeAllFocus()
	{
		for(PersistenceItemClick persistenceItemClick : persistenceItemClicks)
		{
			StimartTextView textView = persistenceItemClick.getItem().findViewById(R.id.title);
			textView.setTextColor(context.getResources().getColor(R.color.black));

			if(persistenceItemClick.getItemCount()== 1)
			{
				persistenceItemClick.getItem().setBackgroundResource(R.drawable.default_background_settings_item);
			}
			else if(persistenceItemClick.getPosition() == 0)
			{
				persistenceItemClick.getItem().setBackgroundResource(R.drawable.default_first_background_settings_item);
			}
			else if(persistenceItemClick.getPosition() == persistenceItemClick.getItemCount() - 1)
			{
				persistenceItemClick.getItem().setBackgroundResource(R.drawable.default_last_background_settings_item);
			}
			else
			{
				persistenceItemClick.getItem().setBackgroundResource(R.drawable.default_background_settings_item);
			}
		}
	}

	/**
	 * Replaces whatever is in detail_container with a new NestedFragment for the section. The fade
	 * transition is added only when the pane is already open, that is, when one detail is swapped
	 * for another. The transaction is committed before the pane is opened.
	 */
	private void slidingOpen(SlidingPaneLayout slidingPaneLayout, FragmentManager fragmentManager,
														MenuViewModel menuViewModel, Section section, Sliding sliding)
	{
		Log.e(TAG, "slidingOpen");
		NestedFragment detailFragment = NestedFragment.newInstance();
		detailFragment.setData(section.getTitle(), null, section.getSubSections(), menuViewModel, sliding);
		FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction()
						.setReorderingAllowed(true)
						.replace(R.id.detail_container, detailFragment);
		if (slidingPaneLayout.isOpen())
		{
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		}
		fragmentTransaction.commit();
		slidingPaneLayout.open();
	}

	/**
	 * Shows the subsections as a dialog on the given fragment manager, leaving the sliding pane
	 * untouched.
	 */
	private void basicOpen(FragmentManager fragmentManager, MenuViewModel menuViewModel, Section section, Sliding sliding)
	{
		NestedFragment detailFragment = NestedFragment.newInstance();
		detailFragment.setData(section.getTitle(), null, section.getSubSections(), menuViewModel, sliding);
		detailFragment.show(fragmentManager, "NestedFragment");
	}

	/**
	 * True only when the smallest width is at least 600 dp and the orientation is landscape. For
	 * example, 800 dp in landscape gives true, 800 dp in portrait gives false, and 411 dp in
	 * landscape gives false.
	 */
	private static boolean isTabletInLandscape (Context context)
	{
		Configuration configuration = context.getResources()
						.getConfiguration();
		return configuration.smallestScreenWidthDp >= 600 &&
						configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
