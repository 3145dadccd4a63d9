package net.meldarel.netexpress;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by a click on a delivery of the list; shows the Code_Livraison it was handed as its title.
 */
public class LivraisonsMap extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("Code_Livraison"));
    }
}
