// 替身: RxJava 2 的 Disposable（混淆名 a.a.c.c）
package a.a.c;

public interface c {
    void dispose();
}
