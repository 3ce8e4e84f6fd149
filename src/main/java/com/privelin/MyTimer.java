/*
 * Counts whole seconds on a java.util.Timer and reports each tick, or the final timeout, to a
 * callback. suspend and recovery pause and resume counting without stopping the timer, and close
 * cancels it.
 */
package com.privelin;

import java.util.Timer;
import java.util.TimerTask;

/***
 * 定时器
 */
public class MyTimer {
    private Timer mTimer = null;
    private boolean isRun = false;
    public int index = 0;


    public synchronized void suspend() {
        isRun = false;
    }

    public synchronized void recovery() {
        isRun = true;
    }

    public synchronized void close() {
        isRun = false;
        index = 0;
        if (mTimer != null) {
            mTimer.cancel();//计时器销毁
            mTimer = null;
        }
    }

    public synchronized void start(final int Seconds,final CallBack call){
        close();
        isRun=true;
        index=0;
        final Timer timer = new Timer();
        mTimer = timer;
        // The first tick runs at once, then one every second. With Seconds 3, the ticks give
        // progress(3,1), then progress(3,2), then a timeout at index 3, which also cancels the
        // timer.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                boolean timeOut;
                int current;
                synchronized (MyTimer.this) {
                // Drops ticks from a timer that a later start or close has replaced, and ticks
                // that arrive while suspended.
                if(mTimer!=timer || isRun==false){ return;}
                index++;
                current=index;
                timeOut=index>=Seconds;
                if(timeOut){
                    close();
                }
                }
                // Callbacks run on the timer thread, outside the lock.
                if(timeOut){
                    if(call!=null){
                        call.timeOut_thread();
                    }
                }else {
                    if(call!=null){
                        call.progress(Seconds,current);
                    }
                }
            }
        }, 0, 1000);
    }

    public interface CallBack {
        void timeOut_thread();
        void progress(int total,int index);
    }

}
