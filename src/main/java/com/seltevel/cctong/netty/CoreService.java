/*
 * Android service that keeps one RxNetty TCP connection to the server and bridges it with
 * EventBus. onStartCommand calls connectServer, which connects, stores the connection in the
 * static mConnection and then subscribes to its input. Each incoming frame is decoded as GBK text
 * and parsed as JSON; a frame with code 0 goes to RxNettyClientController.JudgeOperation. Outgoing
 * text arrives as posted MessageEvents and is written through send. A connect error, a read error
 * or a ReConnectNetty event schedules a reconnect one second later, which closes the old
 * connection and runs connectServer again.
 */
package com.seltevel.cctong.netty;

import com.seltevel.cctong.request.Api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.seltevel.cctong.eventbus.ReConnectNetty;
import com.seltevel.cctong.netty.nettybean.ConnectSuccessful;
import com.seltevel.cctong.netty.nettybean.DriverPositionListRsp;
import com.seltevel.cctong.netty.nettybean.MessageEvent;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.reactivex.netty.RxNetty;
import io.reactivex.netty.channel.ObservableConnection;
import io.reactivex.netty.pipeline.PipelineConfigurator;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.functions.Action1;

public class CoreService extends Service {
    /**
     * Static, so it outlives any one service instance. It is assigned only in connect's onNext and
     * stays null until the first successful connect, and while it is null, send and receive return
     * null.
     */
    public static ObservableConnection<ByteBuf, ByteBuf> mConnection;

    public CoreService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration lets sendMsg and reConnectNetty receive events; onDestroy undoes it.
        EventBus.getDefault().register(this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command starts a new connection attempt.
        connectServer();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mConnection != null) {
            mConnection.close();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 发送消息
     *
     * @param messageEvent EventBus携带的参数
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendMsg(MessageEvent messageEvent) {
        // A null result means there is no connection yet, and the message is then not written
        // anywhere.
        Observable<Void> send = send(messageEvent.getMsg());
        if (send != null) {
            // The observer only logs the outcome; a failed write is not retried.
            send.subscribe(new Observer<Void>() {
                @Override
                public void onCompleted() {
                    Log.e("send", "send onCompleted!");
                }

                @Override
                public void onError(Throwable e) {
                    Log.e("send", "send error!");
                }

                @Override
                public void onNext(Void aVoid) {
                    Log.e("send", "send success!");
                }
            });
        }
    }

    /**
     * 跟netty服务器建立连接
     */
    private void connectServer() {
        this.connect(Api.SOCKET_URL, Api.PORT).subscribe(new Observer<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A connect failure retries after one second, and this repeats for as long as
                // connecting keeps failing.
                reConnect();
            }

            @Override
            public void onNext(Boolean aBoolean) {
                // connect sets mConnection before emitting true, so this reads the input of the
                // connection that was just opened.
                Observable<ByteBuf> receive = receive();
                if (receive != null) {
                    receive.subscribe(new Observer<ByteBuf>() {
                        @Override
                        public void onCompleted() {

                            // Posted when the input stream completes, that is when the server side
                            // ends the stream, not when the connection opens.
                            EventBus.getDefault().post(new ConnectSuccessful());
                        }

                        @Override
                        public void onError(Throwable e) {
                            reConnect();
                        }

                        @Override
                        public void onNext(ByteBuf s) {
                            try {

                                // The frame decoder has already stripped the 4-byte length header,
                                // so each ByteBuf holds exactly one message body.
                                String rsp_value = s.toString(Charset.forName("gbk"));
                                Log.e("rsp_value--->", rsp_value + "");
                                JSONObject jobj = new JSONObject(rsp_value);
                                // A message without a "code" field is treated as -1.
                                int code = jobj.optInt("code", -1);
                                String method = jobj.optString("method");
                                if (code == 0) {
                                    RxNettyClientController.JudgeOperation(getApplicationContext(), rsp_value);
                                } else if (code == -1 && (method.equals(Constant.UN_DRIVER) || method.equals(Constant.SPE_UN_DRIVER) || method.equals(Constant.EXP_UN_DRIVER) || method.equals(Constant.WASH_USER_REQUEST_DRIVER))) {
                                    // For the driver-list methods a non-success reply still posts
                                    // a bean, so screens waiting for driver positions get an
                                    // answer built without frame data.
                                    DriverPositionListRsp posListRsp = new DriverPositionListRsp();
                                    EventBus.getDefault().post(posListRsp);
                                }
                            } catch (Exception e) {
                                // Catching inside onNext keeps the input subscription alive after
                                // a malformed frame.
                                e.printStackTrace();
                            }

                        }
                    });
                }

            }
        });
    }

    /**
     * 重新建立连接
     */
    private void reConnect() {
        // Observable.timer runs on RxJava's computation scheduler, so the close and connectServer
        // happen off the main thread.
        Observable.timer(1, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                // The old connection is closed before a new one replaces mConnection.
                if (mConnection != null)
                    mConnection.close();
                connectServer();
            }
        });
        // Printed right away, before the delayed reconnect actually runs.
        System.out.println("reconnect");
    }

    /**
     * 重新调用建立连接的方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reConnectNetty(ReConnectNetty reConnectNetty) {
        reConnect();
    }

    public Observable<Boolean> connect(final String url, final int port) {
        // Observable.create makes the connect lazy: each subscription opens a new TCP connection.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                RxNetty.createTcpClient(url, port, new PipelineConfigurator<ByteBuf, ByteBuf>() {
                    @Override
                    public void configureNewPipeline(ChannelPipeline pipeline) {
                        // Arguments: maximum frame length Integer.MAX_VALUE, length field at
                        // offset 0, 4 bytes long, no adjustment, and the 4 header bytes are
                        // stripped. For example, 00 00 00 05 followed by "hello" yields a ByteBuf
                        // holding just "hello".
                        pipeline.addLast("decoder", new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4));
                        // Prefixes each outgoing message with its 4-byte body length, so "OK" goes
                        // out as 00 00 00 02 'O' 'K'.
                        pipeline.addLast("encoder", new LengthFieldPrepender(4));
                    }
                }).connect().subscribe(new Subscriber<ObservableConnection<ByteBuf, ByteBuf>>() {
                    @Override
                    public void onCompleted() {
                        // The client connect emits one connection and then completes; that
                        // completion is passed on unchanged.
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        subscriber.onError(e);
                    }

                    @Override
                    public void onNext(ObservableConnection<ByteBuf, ByteBuf> observableConnection) {
                        // Stored before emitting, so the subscriber's onNext can call receive()
                        // and send() against this connection.
                        mConnection = observableConnection;
                        subscriber.onNext(true);
                    }
                });
            }
        });
    }

    public Observable<ByteBuf> receive() {
        if (mConnection != null) {
            return mConnection.getInput();
        }
        return null;
    }

    public Observable<Void> send(String msg) {
        if (mConnection != null) {
            return mConnection.writeStringAndFlush(msg);
        }
        return null;
    }


}
