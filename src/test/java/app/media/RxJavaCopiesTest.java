/*
 * Checks the app's own versions of RxJava 2 pieces against RxJava 2 itself: three subjects with
 * different replay rules, the serializing wrapper, a subscriber that takes requests before it is
 * subscribed, a one-value subscription, a disposable observer, saturating request arithmetic and a
 * blocking error waiter. Several tests install an RxJavaPlugins error handler to count errors that
 * are reported rather than thrown. resetPlugins runs after every test, so no handler carries over
 * to the next one.
 */
package app.media;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposables;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subscribers.TestSubscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The app's copies of RxJava 2 subjects, subscribers and helpers, run on RxJava 2. */
public class RxJavaCopiesTest {
    @After
    public void resetPlugins() {
        RxJavaPlugins.reset();
    }

    @Test
    public void lastValueSubjectHandsTheLastValueToEveryObserverOnCompletion() {
        LastValueSubject<String> result = LastValueSubject.create();
        // Values are held rather than emitted until onComplete. Then every observer, early or
        // late, gets only the last value and completion, and the finished observers are no longer
        // counted.
        TestObserver<String> early = result.test();
        result.onNext("draft");
        result.onNext("final");
        early.assertNoValues().assertNotComplete();
        assertTrue(result.hasObservers());

        result.onComplete();
        early.assertResult("final");
        result.test().assertResult("final");
        assertEquals("final", result.getValue());
        assertFalse(result.hasThrowable());
        assertFalse(result.hasObservers());
    }

    @Test
    public void latestValueSubjectReplaysTheCurrentValueThenLaterOnes() {
        LatestValueSubject<Integer> state = LatestValueSubject.createDefault(1);
        // The default 1 is replaced before anyone subscribes, so the observer sees the current 2
        // first and then 3.
        state.onNext(2);
        TestObserver<Integer> observer = state.test();
        state.onNext(3);
        observer.assertValues(2, 3);

        IOException failure = new IOException("gone");
        state.onError(failure);
        observer.assertError(failure);
        // After an error, a new observer gets no replayed value, only the error.
        state.test().assertNoValues().assertError(failure);
        assertTrue(state.hasThrowable());
        assertSame(failure, state.getError());
    }

    @Test
    public void broadcastSubjectSendsValuesOnlyToPresentObserversAndTheEndToLateOnes() {
        BroadcastSubject<Integer> bus = BroadcastSubject.create();
        TestObserver<Integer> first = bus.test();
        bus.onNext(1);
        TestObserver<Integer> second = bus.test();
        bus.onNext(2);
        bus.onComplete();

        // first subscribed before 1 and sees 1 and 2; second sees only 2; an observer that
        // subscribes after onComplete gets just completion.
        first.assertResult(1, 2);
        second.assertResult(2);
        bus.test().assertResult();
    }

    @Test
    public void wrappedOutcomeTakesEventsFromManyThreadsOneAtATime() throws Exception {
        BroadcastSubject<Integer> bus = BroadcastSubject.create();
        Outcome<Integer> wrapped = bus.wrapIfNeeded();
        // Wrapping an already wrapped outcome returns the same instance, so no second layer is
        // added.
        assertSame(wrapped, wrapped.wrapIfNeeded());
        AtomicInteger inside = new AtomicInteger();
        AtomicInteger overlaps = new AtomicInteger();
        List<Integer> seen = new ArrayList<>();
        // inside counts the threads inside the callback at once, so a value above 1 means two
        // onNext calls overlapped. seen is a plain ArrayList, so its size is reliable only if
        // calls never overlap.
        wrapped.subscribe(v -> {
            if (inside.incrementAndGet() > 1) overlaps.incrementAndGet();
            seen.add(v);
            inside.decrementAndGet();
        });
        List<Thread> threads = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            Thread thread = new Thread(() -> {
                for (int i = 0; i < 5000; i++) wrapped.onNext(i);
            });
            threads.add(thread);
            thread.start();
        }
        for (Thread thread : threads) thread.join();
        assertEquals(0, overlaps.get());
        // 4 threads × 5,000 values gives 20,000.
        assertEquals(20000, seen.size());
    }

    @Test
    public void deferredSubscriberForwardsEarlyRequestsAndDisposesItsResources() {
        List<Integer> received = new ArrayList<>();
        DeferredSubscriber<Integer> subscriber = new DeferredSubscriber<Integer>() {
            // onStart asks for 2 before the subscription exists; that request must be passed on
            // once it does, so only 1 and 2 of the ten values arrive.
            @Override protected void onStart() { request(2); }
            @Override public void onNext(Integer v) { received.add(v); }
            @Override public void onError(Throwable t) { }
            @Override public void onComplete() { }
        };
        Disposable resource = Disposables.empty();
        // A resource added to the subscriber is disposed together with it.
        subscriber.add(resource);
        Flowable.range(1, 10).subscribe(subscriber);
        assertEquals(List.of(1, 2), received);

        subscriber.dispose();
        assertTrue(subscriber.isDisposed());
        assertTrue(resource.isDisposed());
    }

    @Test
    public void scalarSubscriptionEmitsItsValueOnTheFirstValidRequestOnly() {
        List<Throwable> reported = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(reported::add);
        // Starts with nothing requested, so subscribing emits nothing.
        TestSubscriber<String> subscriber = new TestSubscriber<>(0L);
        subscriber.onSubscribe(new ScalarSubscription<>(subscriber, "only"));
        // A request of 0 is invalid; it is reported to the plugin handler rather than thrown, and
        // no value is emitted.
        subscriber.request(0);
        subscriber.assertNoValues();
        assertEquals(1, reported.size());

        // The first valid request emits "only" and completes; the second finds nothing left, so
        // the value arrives once.
        subscriber.request(1);
        subscriber.request(1);
        subscriber.assertResult("only");
    }

    @Test
    public void disposableObserversTakeOneUpstreamAndDisposeIt() {
        AtomicInteger starts = new AtomicInteger();
        DisposableObserver<Long> observer = new DisposableObserver<Long>() {
            @Override protected void onStart() { starts.incrementAndGet(); }
            @Override public void onNext(Long v) { }
            @Override public void onError(Throwable e) { }
            @Override public void onComplete() { }
        };
        List<Throwable> reported = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(reported::add);
        Observable.interval(1, TimeUnit.HOURS).subscribe(observer);
        Disposable second = Disposables.empty();
        // A second upstream is refused: it is disposed at once and the duplicate is reported to
        // the handler, while onStart does not run again.
        observer.onSubscribe(second);
        assertTrue(second.isDisposed());
        assertEquals(1, starts.get());
        assertEquals(1, reported.size());
        observer.dispose();
        assertTrue(observer.isDisposed());
    }

    @Test
    public void saturatedMathCapsAtMaxAndClampsOverProduction() {
        assertEquals(0, SaturatedLongMath.multiplyCap(0, 1L << 31));
        // 3e9 × 4e9 = 1.2e19, which exceeds Long.MAX_VALUE (about 9.22e18), so the product caps
        // there instead of wrapping.
        assertEquals(Long.MAX_VALUE, SaturatedLongMath.multiplyCap(3_000_000_000L, 4_000_000_000L));
        AtomicLong requested = new AtomicLong(Long.MAX_VALUE - 1);
        // Returns the value held before the add; the stored value, MAX - 1 + 5, is capped to MAX.
        assertEquals(Long.MAX_VALUE - 1, SaturatedLongMath.addRequestCap(requested, 5));
        assertEquals(Long.MAX_VALUE, requested.get());

        List<Throwable> reported = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(reported::add);
        AtomicLong outstanding = new AtomicLong(2);
        // Producing 3 against 2 outstanding would go below zero, so the count clamps to 0 and the
        // excess is reported.
        assertEquals(0, SaturatedLongMath.produced(outstanding, 3));
        assertEquals(1, reported.size());
        AtomicLong cancelled = new AtomicLong(Long.MIN_VALUE);
        // An amount of Long.MIN_VALUE is left unchanged by addRequest and returned as is.
        assertEquals(Long.MIN_VALUE, SaturatedLongMath.addRequest(cancelled, 1));
    }

    @Test
    public void errorAwaiterBlocksUntilTheJobEndsAndKeepsItsError() throws Exception {
        ErrorAwaiter awaiter = new ErrorAwaiter();
        IOException failure = new IOException("disk full");
        // The awaiter serves as both the completion action and the error consumer; the timer fires
        // after 10 ms on another thread.
        Completable.timer(10, TimeUnit.MILLISECONDS).andThen(Completable.error(failure)).subscribe(awaiter, awaiter);
        // Blocks the test thread until one of the callbacks has run, after which error holds the
        // failure.
        awaiter.await();
        assertSame(failure, awaiter.error);
    }
}
