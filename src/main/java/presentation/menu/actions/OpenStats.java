/*
 * Opens the ScoreFragmentTabs activity when clicked, unless the injected Account reports user id
 * -1, in which case it shows a toast with the no_stats_in_visit_mode string instead. Both
 * overloads make the same check. The View overload first runs the interface's default action for
 * that signature.
 */
package presentation.menu.actions;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;
import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.stimart.R;
import com.brimevel.account.Account;
import com.brimevel.tools.Tools;

import javax.inject.Inject;

public class OpenStats<T> implements IAction<T>
{

	private final Context context;
	private final Account account;

	@Inject
	public OpenStats(Context context, Account account)
	{
		this.context = context;
		this.account = account;
	}

	@Override
	public void action(TouchType touchType, T param)
	{
		// The id is read on every click, so it reflects the Account object's state at that moment,
		// not at construction.
		if (account.getUserId() == -1)
		{
			Tools.showToastBackgroundWhite(context, context.getString(R.string.no_stats_in_visit_mode));
		}
		else
		{
			// The Intent is built from the stored context, so this needs a context that can start
			// activities.
			Intent intent = new Intent(context, ScoreFragmentTabs.class);
			context.startActivity(intent);
		}
	}

	@Override
	public void action(TouchType touchType, T param, View view)
	{
		IAction.super.action(touchType, param, view);
		if (account.getUserId() == -1)
		{
			Tools.showToastBackgroundWhite(context, context.getString(R.string.no_stats_in_visit_mode));
		}
		else
		{
			Intent intent = new Intent(context, ScoreFragmentTabs.class);
			context.startActivity(intent);
		}
	}
}
