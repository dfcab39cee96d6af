// 替身: RxJava 2 的 Observable（混淆名 a.a.ab），交给 io.reactivex.rxjava2:rxjava 2.2.21
package a.a;

import a.a.f.g;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

public final class ab<T> {

    private final Observable<T> observable;

    private ab(Observable<T> observable) {
        this.observable = observable;
    }

    /** create */
    public static <T> ab<T> a(final ae<T> source) {
        return new ab<>(Observable.<T>create(emitter -> source.a(new ad<>(emitter))));
    }

    /** subscribeOn */
    public ab<T> c(Scheduler scheduler) {
        return new ab<>(observable.subscribeOn(scheduler));
    }

    /** observeOn */
    public ab<T> a(Scheduler scheduler) {
        return new ab<>(observable.observeOn(scheduler));
    }

    /** subscribe(Consumer) */
    public a.a.c.c j(g<? super T> consumer) {
        return observable.subscribe(consumer::accept)::dispose;
    }

    public void subscribe(final ai<? super T> observer) {
        observable.subscribe(new Observer<T>() {
            @Override public void onSubscribe(Disposable d) {
                observer.onSubscribe(d::dispose);
            }

            @Override public void onNext(T t) {
                observer.onNext(t);
            }

            @Override public void onError(Throwable e) {
                observer.onError(e);
            }

            @Override public void onComplete() {
                observer.onComplete();
            }
        });
    }
}
