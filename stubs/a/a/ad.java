// 替身: RxJava 2 的 ObservableEmitter（混淆名 a.a.ad），交给 io.reactivex.rxjava2:rxjava 2.2.21
package a.a;

import io.reactivex.ObservableEmitter;

public final class ad<T> {

    private final ObservableEmitter<T> emitter;

    ad(ObservableEmitter<T> emitter) {
        this.emitter = emitter;
    }

    public void onNext(T value) {
        emitter.onNext(value);
    }

    public void onComplete() {
        emitter.onComplete();
    }
}
