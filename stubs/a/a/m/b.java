// 替身: RxJava 2 的 Schedulers（混淆名 a.a.m.b），交给 io.reactivex.rxjava2:rxjava 2.2.21
package a.a.m;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class b {
    /** Schedulers.io() */
    public static Scheduler b() {
        return Schedulers.io();
    }
}
