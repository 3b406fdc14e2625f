/*
 * Consumes the back key on a view by calling ChatHeadExpand.startChatHeads; every other key
 * returns false and is left unhandled.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import co.fendavio.ui.ChatHeadExpand;

public final class BackKeyListener
        implements View.OnKeyListener
{
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            ChatHeadExpand.startChatHeads();
            result = true;
        }
        return result;
    }
}
