/*
 * A one-shot latch that can serve as both the error Consumer and the completion Action of an Rx
 * subscription. Either callback releases waiters, and an error is kept in the error field.
 */
package app.media;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.CountDownLatch;

public final class ErrorAwaiter extends CountDownLatch
        implements Consumer<Throwable>, Action {

    public Throwable error;

    /**
     * Constructs a ErrorAwaiter by setting the initial count to 1.
     */
    public ErrorAwaiter() {
        super(1);
    }


    @Override
    public void accept(Throwable throwable) {
        // error is written before countDown, so a thread returning from await sees it.
        error = throwable;
        countDown();
    }

    @Override
    public void run() {
        countDown();
    }
}
