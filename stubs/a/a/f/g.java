// 替身: RxJava 2 的 Consumer（混淆名 a.a.f.g）
package a.a.f;

public interface g<T> {
    void accept(T t) throws Exception;
}
