/*
 * Holds the deliveries list heading as LiveData, set once in the constructor; the list fragment
 * observes it and shows it in its text view.
 */
package net.meldarel.netexpress.ui.livraisons;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class Livraisons_vM extends ViewModel {

    private MutableLiveData<String> mText;

    public Livraisons_vM() {
        mText = new MutableLiveData<>();
        mText.setValue("Liste des livraisons à effectuer");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
