/*
 * Copies each value into the output MediatorLiveData only on the first call or when it differs
 * from the output's current value, dropping equal repeats.
 */
package androidx.lifecycle;

class Transformations$3 implements Observer {
    final MediatorLiveData val$outputLiveData;
    boolean mFirstTime = true;

    Transformations$3(MediatorLiveData outputLiveData) {
        this.val$outputLiveData = outputLiveData;
    }

    @Override
    public void onChanged(Object t) {
        Object previousValue = val$outputLiveData.getValue();
        // The first value is always set, even null, because mFirstTime skips the comparison.
        if (mFirstTime ||
                (previousValue == null && t != null) ||
                (previousValue != null && !previousValue.equals(t))) {
            mFirstTime = false;
            val$outputLiveData.setValue(t);
        }
    }

}
