// 替身: RxJava 2 的 Observer（混淆名 a.a.ai）
package a.a;

public interface ai<T> {
    void onSubscribe(a.a.c.c d);

    void onNext(T t);

    void onError(Throwable e);

    void onComplete();
}
