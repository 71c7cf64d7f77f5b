package com.jalledex.beacon.util;

import android.os.Handler;
import android.os.Message;

/**
 * ThreadBase:스레드 기본 클래스. 스레드생성은 Thread 클래스의 start()메쏘드를 통해서만 할수 있으나, 이 클래스를 상속받는 클래스에서는 StartThread()
 * 로 호출이 가능하다.
 * <p>
 * 스레드 종료시에는 interrupt()를 통해 종료한다.
 */

public class ThreadBase extends Thread implements Handler.Callback {
    protected boolean started = false;

    protected boolean isPause = false;

    protected Handler mHandler = null;

    /**
     * -1 means no response code is set; removeHandler() restores it.
     */
    protected int nResponseCode = -1;

    public ThreadBase(String strname) {
        super(strname);
    }

    public ThreadBase(String strname, Handler handler) {
        this(strname);
        mHandler = handler;
    }

    /**
     * @param nResponseCode = 핸들러로 응답시 응답코드. 스레드마자 다르게 쓸수 있음
     */
    public ThreadBase(String strname, Handler handler, int nResponseCode) {
        this(strname, handler);
        this.nResponseCode = nResponseCode;
    }

    /**
     * 스레드 시작
     */
    public void StartThread() {
        // Set before start() so a StopThread() issued right after sees the thread as started.
        started = true; // Thread started.
        start();
    }

    /**
     * 스레드 종료
     */
    public void StopThread() {
        // Clears the pause flag and wakes a paused loop before stopping it.
        ResumeThread();
        if (started) // Send command to thread only when started.
        {
            started = false;
            try {
                if (isAlive()) {
                    interrupt();
                    // Blocks the caller until run() returns; any exception here is only logged.
                    join();
                }
            } catch (Exception e) {
                Logger.print(e);
            }
        }
    }

    /**
     * 일시 정지
     */
    protected void PauseThread() {
        if (!isPause)
            isPause = true;
    }

    /**
     * 일시 중지 해제
     */
    public synchronized void ResumeThread() {
        if (isPause) {
            isPause = false;
            // notify() needs this object's monitor, which synchronized provides; it wakes one
            // waiter.
            notify();
        }
    }

    protected void setHandler(Handler handler, int nResponseCode) {
        mHandler = handler;
        this.nResponseCode = nResponseCode;
    }

    protected void setHandler(int nresponseCode) {
        // Handler(this) binds to the calling thread's Looper, so handleMessage runs there.
        mHandler = new Handler(this);
        nResponseCode = nresponseCode;
    }

    protected void setHandler() {
        mHandler = new Handler(this);
    }

    protected void removeHandler() {
        if (mHandler != null)
            mHandler = null;
        nResponseCode = -1;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
