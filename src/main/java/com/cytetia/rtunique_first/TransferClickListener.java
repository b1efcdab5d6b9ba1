package com.cytetia.rtunique_first;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

/**
 * added for TRANSFER button of the wallet dashboard
 * */
public final class TransferClickListener implements View.OnClickListener {
    /**
     * This must be a Wallet, because both branches cast it; any other owner fails on click.
     */
    public final Object owner;
    // 0 opens the transfer screen, 1 tells the user that transfers are not allowed
    public final int mode;
    public TransferClickListener(int mode,Object owner) {
        this.owner = owner;
        this.mode = mode;
    }

    public final void onClick(View it) {
        switch (mode){
            case 0 :
                Intent intent = new Intent((Wallet) owner, transferpoints.class);
                ((Wallet) owner).startActivity(intent);
                break;
            case 1 :
                Toast.makeText((Wallet) owner, "You are not authorised to Transfer Points, Please Contact to Admin", Toast.LENGTH_SHORT).show();
                break;
            default:
                // Only modes 0 and 1 are valid. Any other value is accepted by the constructor and
                // then throws when the view is clicked.
                throw new NullPointerException();
        }

    }
}
