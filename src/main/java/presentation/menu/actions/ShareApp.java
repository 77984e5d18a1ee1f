/*
 * Opens the system share chooser with customText as plain-text content. Only the six-argument and
 * two-argument overloads are overridden, and both ignore their arguments and call myAction.
 */
package presentation.menu.actions;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.stimart.papy.R;

public class ShareApp<T> implements IAction<T>
{
	private final Context context;
	private final String customText;

	public ShareApp(Context context, String customText)
	{
		this.context = context;
		this.customText = customText;
	}

	@Override
	public void action(TouchType touchType, T param, Sliding sliding, View view, int itemPosition, int itemCount)
	{
		myAction();
	}

	@Override
	public void action(TouchType touchType, T param)
	{
		myAction();
	}

	private void myAction()
	{
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, customText);
		// The send intent is wrapped in a chooser titled with the share_app string, so the user
		// picks the target app.
		context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_app)));
	}
}
