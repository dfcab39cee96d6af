// 替身: RxAndroid 的 AndroidSchedulers（混淆名 a.a.a.b.a_2），主线程 Looper 上的调度器
package a.a.a.b;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class a_2 {
    /** AndroidSchedulers.mainThread() */
    public static Scheduler a() {
        return Schedulers.from(new Handler(Looper.getMainLooper())::post);
    }
}
