/*
 * Adapts RxJava's Observer so a subscriber implements only onNext, with subscription and
 * completion left as no-ops.
 */
package com.garlara.baselib.present;

import com.garlara.baselib.util.LogUtils;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Observer whose subclasses give only onNext; an error is logged unless onError is overridden.
 */
public abstract class BaseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        // String.valueOf gives the throwable's class and message, not its stack trace.
        LogUtils.debug("BaseObserver", String.valueOf(e));
    }

    @Override
    public void onComplete() {
    }
}
