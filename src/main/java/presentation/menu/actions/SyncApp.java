/*
 * Starts a synchronisation by passing a fixed user id, sync type, context and view model to
 * ComposerUtils.synchro. The raw IAction is implemented, so every parameter is typed Object. All
 * four overloads ignore their arguments and make the same call.
 */
package presentation.menu.actions;

import android.content.Context;
import android.view.View;

import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.brimevel.account.Account;

import utils.ComposerUtils;
import utils.SyncType;

public class SyncApp implements IAction
{
	private final MenuViewModel menuViewModel;
	private final Context context;
	private final SyncType syncType;
	private final int userId;

	public SyncApp(Context context, MenuViewModel menuViewModel, SyncType syncType)
	{
		this.menuViewModel = menuViewModel;
		this.context = context;
		this.syncType = syncType;

		// The user id is read only once, here, from the account stored in the view model's shared
		// preferences. An account change after construction is not seen by this instance; a new
		// SyncApp is needed to pick up the new id.
		this.userId = Account.loadAccount(menuViewModel.getSharedPrefs()).getUserId();
	}

	@Override
	public void action(TouchType touchType, Object param)
	{
		ComposerUtils.synchro(userId, syncType, context, menuViewModel);
	}

	@Override
	public void action(TouchType touchType, Object param, Sliding sliding)
	{
		ComposerUtils.synchro(userId, syncType, context, menuViewModel);
	}

	@Override
	public void action(TouchType touchType, Object param, Sliding sliding, View view, int itemPosition, int itemCount)
	{
		ComposerUtils.synchro(userId, syncType, context, menuViewModel);
	}

	@Override
	public void action(TouchType touchType, Object param, View view)
	{
		ComposerUtils.synchro(userId, syncType, context, menuViewModel);
	}

}
