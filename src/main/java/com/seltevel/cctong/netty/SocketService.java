package com.seltevel.cctong.netty;

import com.seltevel.cctong.request.Api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class SocketService extends Service {

	Socttest mSocttest = null;
	@Override
	public IBinder onBind(Intent intent) {
		Log.e("onCreate()--->", "onBind(Intent intent)");
		return null;
	}
	@Override
	public void onCreate() {
		System.err.println("onCreate()");
		Log.e("onCreate()--->", "onCreate()");
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// The field is set here, on the main thread, so a second start stops the old connection
		// and onDestroy always sees the one that the thread starts.
		if (mSocttest != null) {
			mSocttest.stop();
		}
		final Socttest socttest = new Socttest(getApplicationContext(), Api.PORT, Api.SOCKET_URL);
		mSocttest = socttest;
		Thread mThread = new Thread(new Runnable() {

			@Override
			public void run() {

				System.err.println("开始连接。。。");
				socttest.start();
			}
		});
		mThread.start();
		System.err.println("onStart");
	}

	@Override
	public void onDestroy() {
		//断开连接
		if(mSocttest != null){
			mSocttest.stop();
			Log.e("停止通道----->", "onDestroy()");
			mSocttest=null;
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

}
