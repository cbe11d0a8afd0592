/*
 * Abstract base for completable observers that can be cancelled from outside. The upstream
 * Disposable is stored once in an atomic slot, and dispose swaps in RxJava's shared DISPOSED
 * marker, which isDisposed tests.
 */
package app.media;

import io.reactivex.CompletableObserver;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.util.EndConsumerHelper;

import java.util.concurrent.atomic.AtomicReference;

public abstract class DisposableResource implements CompletableObserver, Disposable {
    final AtomicReference<Disposable> upstream = new AtomicReference<>();

    @Override
    public final void dispose() {
        DisposableHelper.dispose(this.upstream);
    }

    @Override
    public final void onSubscribe(@NonNull Disposable d) {
        // setOnce refuses a second or post-dispose subscription by disposing d, so onStart runs at
        // most once.
        if (EndConsumerHelper.setOnce(this.upstream, d, getClass())) this.onStart();
    }

    @Override
    public final boolean isDisposed() {
        return this.upstream.get() == DisposableHelper.DISPOSED;
    }

    protected void onStart() {
    }
}
