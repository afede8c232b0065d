// Stand-in for rxlife's RxLife (com.github.liujingxing.rxlife:rxlife-rxjava3, not served by any
// registry): toMain(owner) turns an Observable into an ObservableLife that delivers on the Android
// main thread and is disposed when the owner reaches ON_DESTROY.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.ObservableConverter;

public final class RxLife {

    private RxLife() {
    }

    public static <T> ObservableConverter<T, ObservableLife<T>> toMain(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner);
    }
}
