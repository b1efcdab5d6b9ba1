/*
 * Routes clicks on the wallet screen's controls by a fixed mode number. Mode 0 goes back through
 * the activity's back dispatcher, 1 opens the add-funds screen, 2 opens the withdraw screen, and 3
 * only shows a timing toast.
 */
package com.cytetia.rtunique_first;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

/**
 * Handles the back, add funds and withdraw buttons of the wallet screen.
 * */
public final class NavClickListener implements View.OnClickListener {


    public final Object owner;
    public final int mode;
    public NavClickListener(int mode,Object owner) {
        this.owner = owner;
        this.mode = mode;
    }


    public final void onClick(View it) {

        // The owner is cast to Wallet on every click, so it must be that activity. A mode outside
        // 0 to 3 throws when clicked, not when the listener is built.
        switch (mode)
        {
            case 0 :
                ((Wallet) owner).getOnBackPressedDispatcher().onBackPressed();
                break;
            case 1 :
                Intent intent;
                intent = new Intent((Wallet) owner, AddFunds.class);
                ((Wallet) owner).startActivity(intent);
                break;
            case 2 :
                intent = new Intent((Wallet) owner, Withdrawfund.class);
                ((Wallet) owner).startActivity(intent);
                break;
            case 3 :
                Toast.makeText((Wallet) owner, " You can only withdraw in given time", Toast.LENGTH_SHORT).show();
                break;
            default:
                throw new NullPointerException();
        }
    }

}
