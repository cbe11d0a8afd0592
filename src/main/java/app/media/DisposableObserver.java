/*
 * An abstract RxJava Observer that is also its own Disposable. onSubscribe stores the upstream
 * Disposable at most once and then calls the onStart hook, and dispose cancels whatever was
 * stored. Subclasses supply onNext, onError and onComplete and may override onStart.
 */
package app.media;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.util.EndConsumerHelper;

public abstract class DisposableObserver<T> implements Observer<T>, Disposable {
    final AtomicReference<Disposable> upstream = new AtomicReference<Disposable>();

    @Override
    public final void dispose() {
        DisposableHelper.dispose(upstream);
    }

    @Override
    public final void onSubscribe(@NonNull Disposable d) {
        // On a second onSubscribe, setOnce disposes the new Disposable and returns false, so
        // onStart runs at most once.
        if (EndConsumerHelper.setOnce(this.upstream, d, getClass())) {
            onStart();
        }
    }

    @Override
    public final boolean isDisposed() {
        // Disposed means upstream holds the DisposableHelper.DISPOSED marker; a null upstream does not count.
        return upstream.get() == DisposableHelper.DISPOSED;
    }

    protected void onStart() {
    }
}
