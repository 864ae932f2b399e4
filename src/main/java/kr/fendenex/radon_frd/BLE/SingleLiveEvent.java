package kr.fendenex.radon_frd.BLE;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A MutableLiveData whose every value reaches the observer once: a new observer, or the same one
 * after a configuration change, does not get the last value again.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {
    private final AtomicBoolean mPending = new AtomicBoolean(false);

    @MainThread
    @Override
    public void observe(@NonNull final LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        super.observe(owner, t -> {
            if (mPending.compareAndSet(true, false))
                observer.onChanged(t);
        });
    }

    @MainThread
    @Override
    public void setValue(@Nullable final T t) {
        mPending.set(true);
        super.setValue(t);
    }
}
