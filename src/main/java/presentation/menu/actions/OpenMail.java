/*
 * Turns each of the three touch callbacks into the same e-mail send. Every override ignores the
 * touch type, item, view and positions and calls send, which passes the recipient, subject and
 * body fixed at construction to Tools.sendEMail.
 */
package presentation.menu.actions;

import android.content.Context;
import android.view.View;

import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.presentation.menu.Sliding;
import com.teltano.stimart.utils.Tools;

/**
 * Opens an e-mail to the given address with the given subject and text (suggestion, contact,
 * data deletion request).
 */
public class OpenMail implements IAction {

    private final Context context;
    private final String to;
    private final String subject;
    private final String body;

    public OpenMail(Context context, String to, String subject, String body) {
        this.context = context;
        this.to = to;
        this.subject = subject;
        this.body = body;
    }

    @Override
    public void action(TouchType touchType, Object param) {
        send();
    }

    @Override
    public void action(TouchType touchType, Object param, View view) {
        send();
    }

    @Override
    public void action(TouchType touchType, Object param, Sliding sliding, View view, int itemPosition, int itemCount) {
        send();
    }

    /**
     * sendEMail takes an array of recipients, so the single address is wrapped in a one-element
     * array; every call sends the same four values, as no field changes after construction.
     */
    private void send() {
        Tools.sendEMail(context, new String[]{to}, subject, body);
    }
}
