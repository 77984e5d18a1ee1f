/*
 * Opens the stored data as a URI with an ACTION_VIEW intent. It implements the raw IAction, so
 * every parameter is typed Object. All four overloads ignore their arguments and call myAction, so
 * the target is fixed when the object is built.
 */
package presentation.menu.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.presentation.menu.Sliding;

public class OpenURL<T> implements IAction
{
	private final Context context;
	private final T data;

	public OpenURL(Context context, T data)
	{
		this.context = context;
		this.data = data;
	}

	@Override
	public void action(TouchType touchType, Object param)
	{
		myAction();
	}

	@Override
	public void action(TouchType touchType, Object param, View view)
	{
		myAction();
	}

	@Override
	public void action(TouchType touchType, Object param, Sliding sliding, View view, int itemPosition, int itemCount)
	{
		myAction();
	}

	@Override
	public void action(TouchType touchType, Object param, Sliding sliding)
	{
		myAction();
	}

	private void myAction(){
		// The data's toString is parsed without checks, so null data throws NullPointerException
		// here at click time. If no app can handle the intent, startActivity throws
		// ActivityNotFoundException.
		Uri uri = Uri.parse(this.data.toString());
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
