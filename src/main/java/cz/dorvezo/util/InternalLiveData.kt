package cz.dorvezo.util

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * A LiveData its owner changes in place: updateValue changes the held value and publishes it
 * again, from any thread.
 */
class InternalLiveData<T>(value: T) : MutableLiveData<T>(value) {

    fun updateValue(update: (T) -> Unit) {
        // The held value is changed in place and published again as the same object.
        val current = value as T
        update(current)
        // setValue only works on the main thread; postValue delivers later from others.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(current)
        } else {
            postValue(current)
        }
    }
}
