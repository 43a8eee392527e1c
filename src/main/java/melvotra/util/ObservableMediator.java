package melvotra.util;

import java.util.Observable;

/**
 * Observable whose changed flag its owner may set, so that a class can hold one and pass on
 * notifications instead of extending Observable.
 */
public class ObservableMediator extends Observable {

    public void setChanged() {
        super.setChanged();
    }
}
