/*
 * Gives presenters one request helper that ties RxJava work to a screen. The LifecycleProvider
 * decides when delivery stops, and the PresentView is kept for subclasses to call back.
 */
package com.garlara.baselib.present;

import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Runs requests on the io scheduler and delivers them on the main thread until the provider's
 * lifecycle ends.
 */
public class BasePresenter {

    protected final LifecycleProvider<?> provider;
    protected final PresentView view;

    public BasePresenter(LifecycleProvider<?> provider, PresentView view) {
        this.provider = provider;
        this.view = view;
    }

    /**
     * The Observer is raw so any BaseObserver fits. The work runs on an io thread and results
     * arrive on the main thread. bindToLifecycle ends the stream when the provider reaches its
     * matching end event.
     */
    @SuppressWarnings("unchecked")
    protected <T> void request(Observable<T> observable, Observer observer) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(provider.<T>bindToLifecycle())
                .subscribe(observer);
    }
}
