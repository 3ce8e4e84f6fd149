/*
 * Runs an observer's work on a new background thread and delivers the outcome back through a
 * Handler. Create starts an mThread, whose run calls onStart; a returned value is posted to
 * onNext, and a thrown exception to onError. Both posts go to the Handler made with the singleton,
 * so they run on the looper of the thread that first calls getInstance.
 */
package com.privelin;

import android.os.Handler;

public class CreatePipe {


    private static volatile CreatePipe instance;

    /**
     * The no-argument Handler constructor binds to the current thread's Looper, so the first
     * getInstance call must come from a thread that has one, such as the main thread.
     */
    private Handler handler = new Handler();

    /***
     * 单一实例
     */
    public synchronized static CreatePipe getInstance() {
        if (instance == null) {
            instance = new CreatePipe();
        }
        return instance;
    }

    /***
     * 启动、执行结果
     */
    public interface CreatePipeObserver {
        Object onStart(mThread mt) throws Exception;

        void onNext(Object resObject) throws Exception;

        void onError(Exception e) throws Exception;

    }

    /***
     * 启动、执行结果
     */
    public void Create(final CreatePipeObserver observer) {
        mThread mt = new mThread(observer);
        mt.start();//启动线程
    }

    /***
     * 启动线程
     */
    public class mThread extends Thread {

        private CreatePipeObserver observer;

        public mThread(CreatePipeObserver observer) {
            this.observer = observer;
        }

        public void Closs() {
            this.observer = null;
        }

        @Override
        public void run() {
            // If onStart throws, only onError is posted, and the return skips onNext.
            Object resObject = null;
            try {
                resObject = observer.onStart(this);
            } catch (Exception e) {
                onError(observer, e);
                return;
            }

            onNext(observer, resObject);

        }
    }

    /***
     * 执行
     */
    private void onNext(final CreatePipeObserver observer, final Object resObject) {
        if (handler == null) {
            return;
        }
        if (observer == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (observer == null) {
                    return;
                }
                try {
                    observer.onNext(resObject);
                } catch (Exception e) {
                    // An exception from onNext goes to the same observer's onError, posted again
                    // on the Handler thread.
                    onError(observer, e);
                }
            }
        });
    }

    /***
     * 失败
     */
    private void onError(final CreatePipeObserver observer, final Exception e) {
        if (handler == null) {
            return;
        }
        if (observer == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (observer == null) {
                    return;
                }
                try {
                    observer.onError(e);
                } catch (Exception e) {
                    // Exceptions from onError itself are only printed and logged, which ends the
                    // chain.
                    e.printStackTrace();
                    Mytool.logs(e.toString());
                }
            }
        });
    }


}
