package com.selrerel;

import c.a.c.c_2;
import c.a.f.g;
import c.a.k_2;
import c.a.n.e_2;
import c.a.n.i;

import java.util.HashMap;

/**
 * 事件总线
 */
public class RxBus {

    private static volatile RxBus instance;

    private HashMap<String, c.a.c.b_2> subscriptions;

    // 主題
    private final i<Object> bus = e_2.a().l();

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
    public <T> k_2<T> observe(Class<T> eventType){
        return bus.toFlowable(c.a.b_2.BUFFER).b(eventType);
    }

    /**
     * 接收处理BUS发送来的事件消息
     * @param aClass aClass
     * @param onNext onNext
     * @param onError onError
     * @param <T> <T>
     * @return 订阅
     */
    public <T> c_2 subscribe(Class<T> aClass, g<T> onNext , g<Throwable> onError){
        return observe(aClass).c(c.a.m.a_2.b()).a(c.a.a.b.a_2.a()).b(onNext, onError);

    }

    public boolean hasObservers() {
        return bus.c();
    }

    // ---------------------------使用该工具类生命周期管理----------------------------
    // ----------------------------调用结束后一定注销------------------------------

    public void addSubscription(Object o, c_2 disposable) {
        if (subscriptions == null) {
            subscriptions = new HashMap<>();
        }
        // Keyed by class name, so all instances of one class share a group, and removing any one
        // of them disposes the subscriptions of all.
        String key = o.getClass().getName();
        if (subscriptions.get(key) != null) {
            subscriptions.get(key).a(disposable);
        } else {
            // 一对多
            c.a.c.b_2 disposables = new c.a.c.b_2();
            disposables.a(disposable);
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
        String key = o.getClass().getName();
        if (!subscriptions.containsKey(key)) {
            return;
        }
        if (subscriptions.get(key) != null) {
            subscriptions.get(key).dispose();
        }
        // The entry is removed even if its group was null, so the next add starts a new group.
        subscriptions.remove(key);
    }
}
