package unnamed;

import android.view.KeyEvent;
import android.view.View;

import co.fendavio.ui.ChatHeadExpand;

public final class BackKeyDismissListener
        implements View.OnKeyListener
{
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        boolean result = false;
        if (keyCode == 4)
        {
            ChatHeadExpand.startChatHeads();
            result = true;
        }
        return result;
    }
}
