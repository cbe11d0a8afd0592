package app.media;

import java.util.concurrent.atomic.AtomicReference;

public abstract class DisposableResource implements Observer, Disposable {
    final AtomicReference<Disposable> upstream = new AtomicReference<>();

    @Override
    public final void dispose() {
        Disposables.dispose(this.upstream);
    }

    @Override
    public final void onSubscribe(@NonNull Disposable d) {
        // onStart runs only when setOnce accepts d as the first upstream.
        if (DisposableHelper.setOnce(this.upstream, d, DisposableResource.class)) this.onStart();
    }

    @Override
    public final boolean isDisposed() {
        // Disposed means upstream holds the DISPOSED marker.
        return this.upstream.get() == Disposables.DISPOSED;
    }

    protected void onStart() {
    }
}
