package org.dorvivia.lib.observer;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Process-wide observer hub; messages are delivered through its Handler, not on the sender's
 * thread.
 */
public class Observable implements Handler.Callback {

	/**
	 * 当 message 的 arg1 等于此值时，
	 * 该 message 只投递给当前（最后注册的）observer 处理
	 */
	public final static int changed_current_arg1 = 100;
	
	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built instance to other
	 * threads.
	 */
	private volatile static Observable instance = null;
	
	protected ArrayList<Observer> mObservers = new ArrayList<Observer>();
	
	protected Handler mHandler;
	
	private Observable() {
		// Handler() binds to the Looper of the thread that first calls getInstance, so that thread
		// must have one, and all observer calls run on it.
		mHandler = new Handler(this);
	}
	
	public static Observable getInstance() {
		if(instance == null) {
			synchronized (Observable.class) {
				if(instance == null) {
					instance= new Observable();
				}
			}
		}
		return instance;
	}

	public void sendMessage(int what, Object object){
		Message msg = mHandler.obtainMessage(what, object);
		// Asynchronous: observers see the message later, on the Handler thread.
		msg.sendToTarget();
	}
	
	/**
	 * Passing changed_current_arg1 as arg1 here also limits delivery to the last observer.
	 */
	public void sendMessage(int what, int arg1, int arg2, Object object){
		Message msg = mHandler.obtainMessage(what, arg1, arg2, object);
		msg.sendToTarget();
	}
	
	public void sendMessageChangedCurrentObserver(int what, Object object){
		Message msg = mHandler.obtainMessage(what, changed_current_arg1, 0, object);
		msg.sendToTarget();
	}

	public synchronized void registerObserver(Observer observer) {
		// Duplicates, judged by equals, are ignored, so each observer is called once per message.
		if (!mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public synchronized void unregisterObserver(Observer observer) {
		int index = mObservers.indexOf(observer);
		if (index != -1) {
			mObservers.remove(index);
		}
	}

	public synchronized void unregisterAllObserver() {
		mObservers.clear();
	}

	public synchronized void closeAll() {
		// Newest observers go first; the index loop avoids an iterator, so removing the current
		// observer during the call raises no ConcurrentModificationException.
		for (int i = mObservers.size(); --i >= 0;) {
			Observer tmp = mObservers.get(i);
			tmp.onFinish();
		}
		mObservers.clear();
	}
	
	/**
	 * Afterwards obs is the only observer, even if it was not registered before.
	 */
	public synchronized void closeAll(Observer obs) {
		for (int i = mObservers.size(); --i >= 0;) {
			Observer tmp = mObservers.get(i);
			if(!tmp.equals(obs)) {
				tmp.onFinish();
			}
           
		}
		mObservers.clear();
		mObservers.add(obs);
	}

	public synchronized void notifyAllObrserverChanged(Message msg) {
		for (int i = mObservers.size(); --i >= 0;) {
			Observer tmp = mObservers.get(i);
			tmp.onHandle(msg);
		}
	}
	
	public synchronized void notifyCurrentObserverChanged(Message msg) {
			// With no registered observer left, the message is dropped.
			if (mObservers.isEmpty()) return;
			Observer tmp = mObservers.get(mObservers.size()-1);
			tmp.onHandle(msg);
	}
	
	@Override
    public boolean handleMessage(Message msg) {
        if(msg.arg1 == Observable.changed_current_arg1) {
        	notifyCurrentObserverChanged(msg);
        }else{
        	notifyAllObrserverChanged(msg);
        }
        // Returning true marks the message handled.
        return true;
    }


}
