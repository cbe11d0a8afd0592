package app.media;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicReference;

import app.media.t82;
import app.media.xk1;

public abstract class DisposableObserver<T> implements Observer2<T>, Disposable {
    final AtomicReference<Disposable> upstream = new AtomicReference<Disposable>();

    @Override
    public final void dispose() {
        xk1.lsMnbA(upstream);
    }

    @Override
    public final void onSubscribe(@NonNull Disposable d) {
        // onStart runs only when the check on upstream and d returns true.
        if (t82.lsMnbA(this.upstream, d, getClass())) {
            onStart();
        }
    }

    @Override
    public final boolean isDisposed() {
        // Disposed means upstream holds the xk1.DISPOSED marker; a null upstream does not count.
        return upstream.get() == xk1.DISPOSED;
    }

    protected void onStart() {
    }
}
