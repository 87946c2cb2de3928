// Stand-in for RxLife (com.rxjava.rxlife, not served here): RxLife (named `f_2` as the app calls it).
// c(owner) turns an Observable into a d_2 (ObservableLife) that delivers on the main thread and is
// disposed when the owner is destroyed.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.ObservableConverter;

public class f_2 {

    public static <T> ObservableConverter<T, d_2<T>> c(LifecycleOwner owner) {
        return upstream -> new d_2<>(upstream, owner);
    }
}
