// Stand-in for RxLife (com.rxjava.rxlife, not served here): ObservableLife.
// Subscribing observes on AndroidSchedulers.mainThread() and disposes the subscription when the
// lifecycle owner reaches ON_DESTROY. Subscribing off the main thread (as ToTextActivity's OCR thread does) adds the
// lifecycle observer on the main thread, where the lifecycle must be touched.
package com.rxjava.rxlife;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public class ObservableLife<T> {

    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    /**
     * Each item goes to onNext, a failure to onError.
     */
    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        LifeObserver<T> observer = new LifeObserver<>(owner, new ConsumerObserver<>(onNext, onError));
        subscribeLife(observer);
        return observer;
    }

    /**
     * The events go to the observer.
     */
    public void subscribe(Observer<? super T> observer) {
        subscribeLife(new LifeObserver<>(owner, observer));
    }

    private void subscribeLife(LifeObserver<T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        // Always observes on the main thread, unlike RxLife, where plain as(owner) keeps the
        // upstream thread and only asOnMain(owner) switches to the main thread.
        upstream.observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Hands events to the two consumers; a failing onNext disposes and goes to the error consumer.
     */
    private static final class ConsumerObserver<T> implements Observer<T> {

        private final Consumer<? super T> next;
        private final Consumer<? super Throwable> error;
        private Disposable disposable;

        ConsumerObserver(Consumer<? super T> next, Consumer<? super Throwable> error) {
            this.next = next;
            this.error = error;
        }

        @Override
        public void onSubscribe(@NonNull Disposable d) {
            disposable = d;
        }

        @Override
        public void onNext(@NonNull T t) {
            try {
                next.accept(t);
            } catch (Throwable e) {
                disposable.dispose();
                onError(e);
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {
            try {
                error.accept(e);
            } catch (Throwable inner) {
                RxJavaPlugins.onError(inner);
            }
        }

        @Override
        public void onComplete() {
        }
    }

    /**
     * Passes events on to the downstream observer until disposed or destroyed.
     */
    private static final class LifeObserver<T> implements Observer<T>, Disposable, LifecycleEventObserver {

        private final LifecycleOwner owner;
        private final Observer<? super T> downstream;
        private Disposable upstream;
        private boolean done;

        LifeObserver(LifecycleOwner owner, Observer<? super T> downstream) {
            this.owner = owner;
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(@NonNull Disposable d) {
            upstream = d;
            if (Looper.myLooper() == Looper.getMainLooper()) {
                owner.getLifecycle().addObserver(this);
            } else {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!done) {
                        owner.getLifecycle().addObserver(this);
                    }
                });
            }
            downstream.onSubscribe(this);
        }

        @Override
        public void onNext(@NonNull T t) {
            if (!done) {
                downstream.onNext(t);
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {
            if (!done) {
                finish();
                downstream.onError(e);
            }
        }

        @Override
        public void onComplete() {
            if (!done) {
                finish();
                downstream.onComplete();
            }
        }

        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            // Always ON_DESTROY, unlike RxLife, where as(owner, event) can pick another event to
            // dispose on.
            if (event == Lifecycle.Event.ON_DESTROY) {
                dispose();
            }
        }

        @Override
        public void dispose() {
            if (!done) {
                finish();
                if (upstream != null) {
                    upstream.dispose();
                }
            }
        }

        @Override
        public boolean isDisposed() {
            return done;
        }

        private void finish() {
            done = true;
            owner.getLifecycle().removeObserver(this);
        }
    }
}
