// Stand-in for RxLife (com.rxjava.rxlife, not served here): RxLife.
// toMain(owner) turns an Observable into an ObservableLife that delivers on the main thread and is
// disposed when the owner is destroyed.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.ObservableConverter;

public class RxLife {

    public static <T> ObservableConverter<T, ObservableLife<T>> toMain(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner);
    }
}
