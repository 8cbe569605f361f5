package com.ralsadex.mvp.utils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * An event bus by key: post hands an object to every observable registered under that key, on the
 * poster's thread.
 */
public class RxBusHelper {

    private static final RxBusHelper INSTANCE = new RxBusHelper();

    private final Map<Object, List<Subject>> mSubjects = new ConcurrentHashMap<>();

    public static RxBusHelper get() {
        return INSTANCE;
    }

    /**
     * Calls action with every object of type clazz later posted under key, until unregister.
     */
    public <T> Observable<T> register(Object key, Class<T> clazz, Action1<T> action) {
        List<Subject> subjects = mSubjects.get(key);
        if (subjects == null) {
            subjects = new CopyOnWriteArrayList<>();
            mSubjects.put(key, subjects);
        }
        Subject<T, T> subject = PublishSubject.create();
        subjects.add(subject);
        subject.ofType(clazz).subscribe(action);
        return subject;
    }

    public void unregister(Object key, Observable<?> observable) {
        List<Subject> subjects = mSubjects.get(key);
        if (subjects != null && subjects.remove(observable)) {
            ((Subject) observable).onCompleted();
            if (subjects.isEmpty()) {
                mSubjects.remove(key);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void post(Object key, Object content) {
        List<Subject> subjects = mSubjects.get(key);
        if (subjects != null) {
            for (Subject subject : subjects) {
                subject.onNext(content);
            }
        }
    }
}
