// 替身: RxJava 2 的 ObservableOnSubscribe（混淆名 a.a.ae）
package a.a;

public interface ae<T> {
    void a(ad<T> emitter) throws Exception;
}
