package com.selrerel;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.HashMap;

/**
 * 事件总线
 */
public class RxBus {

    private static volatile RxBus instance;

    private HashMap<String, io.reactivex.disposables.CompositeDisposable> subscriptions;

    // 主題
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads. The second check stops two threads that both passed the first check from each
     * creating one.
     */
    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    // 发送事件
    public void post(Object object) {
        bus.onNext(object);
    }

    /**
     * 为某项事件订阅监听，生成订阅者
     * @param eventType 事件类型
     * @param <T> 泛型
     * @return 事件流
     */
    public <T> Flowable<T> observe(Class<T> eventType){
        return bus.toFlowable(io.reactivex.BackpressureStrategy.BUFFER).ofType(eventType);
    }

    /**
     * 接收处理BUS发送来的事件消息
     * @param aClass aClass
     * @param onNext onNext
     * @param onError onError
     * @param <T> <T>
     * @return 订阅
     */
    public <T> Disposable subscribe(Class<T> aClass, Consumer<T> onNext , Consumer<Throwable> onError){
        return observe(aClass).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(onNext, onError);

    }

    public boolean hasObservers() {
        return bus.hasObservers();
    }

    // ---------------------------使用该工具类生命周期管理----------------------------
    // ----------------------------调用结束后一定注销------------------------------

    public void addSubscription(Object o, Disposable disposable) {
        if (subscriptions == null) {
            subscriptions = new HashMap<>();
        }
        // A String tag or a Class is its own key; any other object is keyed by its class name, so
        // all instances of one class share a group.
        String key = keyOf(o);
        if (subscriptions.get(key) != null) {
            subscriptions.get(key).add(disposable);
        } else {
            // 一对多
            io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
            disposables.add(disposable);
            subscriptions.put(key, disposables);
        }

    }

    /**
     * Does nothing when nothing was ever added or the class has no entry.
     */
    public void removeSubscription(Object o) {
        if (subscriptions == null) {
            return;
        }
        String key = keyOf(o);
        if (!subscriptions.containsKey(key)) {
            return;
        }
        if (subscriptions.get(key) != null) {
            subscriptions.get(key).dispose();
        }
        // The entry is removed even if its group was null, so the next add starts a new group.
        subscriptions.remove(key);
    }

    private static String keyOf(Object o) {
        if (o instanceof String) {
            return (String) o;
        }
        return o instanceof Class ? ((Class<?>) o).getName() : o.getClass().getName();
    }
}
