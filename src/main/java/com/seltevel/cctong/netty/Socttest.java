/*
 * Maintains a Netty TCP client connection to a given host and port, retrying on a single-thread
 * scheduler every 5 seconds until one connect attempt succeeds. start() begins the cycle. Each
 * attempt tears down the previous channel and event loop group, then builds a fresh Bootstrap
 * whose initializer installs string codecs, an idle-state handler and MyClientHandler1. The
 * connected channel and the online flag are static, so every instance shares them. When the
 * channel drops, the handler calls connServer again; stop() sets the user id to "0", which makes
 * connServer return without scheduling. Inbound text is parsed as JSON, and code-0 messages go to
 * NettyClientController.JudgeOperation.
 */
package com.seltevel.cctong.netty;

import android.content.Context;
import android.util.Log;

import com.seltevel.cctong.base.BaseApplication;
import com.seltevel.cctong.netty.nettybean.ConnectSuccessful;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.ReferenceCountUtil;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class Socttest {



    /** ip地址 **/
    String host;

    /** 端口 **/
    int port;

    /** EchoClient客户端 **/
    Bootstrap bootstrap;

    /** 客户端通道 **/
    public static Channel ch;

    Context mContext;
    /**
     * Static, so it is shared by all instances. It is cleared when connServer starts a retry cycle
     * or when the channel goes inactive, and it is set when channelActive fires and also by
     * stop().
     */
    public static boolean isonline = false;

    /**
     * Replaced on every connect attempt; the previous group is shut down gracefully before the new
     * one is created.
     */
    NioEventLoopGroup group = null;
    /**
     * Only ever assigned "0" in this class; while it stays null, connServer keeps scheduling
     * attempts.
     */
    String userid = null;
    BaseApplication mTApplication = null;

    /**
     * Only stores the target; no connection is made until start() is called.
     */
    public Socttest(Context mContext, int port, String host) {
        this.port = port;
        this.host = host;
        this.mContext = mContext;
    }

    public void start() {
        connServer();
    }

    /** 停止线程 **/
    public void stop() {
        Log.e("channl--->", "stop()");
        // connServer ends the reconnects for user id "0", so the close below does not reconnect.
        userid = "0";
        if (ch != null && ch.isOpen()) {
            ch.close();
        }
        if (executorService != null) {
            executorService.shutdown();
        }
        if (group != null) {
            group.shutdownGracefully();
        }
        isonline = true;
    }

    /**
     * Each connServer call shuts down the previous scheduler before creating a new one, so older
     * retry loops stop scheduling further attempts.
     */
    private ScheduledExecutorService executorService;

    public void connServer() {
        if ("0".equals(userid)){
            Log.e("结束重练--->", "stop()");
        }else{
            isonline = false;
            if (executorService != null) {
                executorService.shutdown();
            }
            // One thread means attempts never overlap. With an initial delay of 5 and a fixed
            // delay of 5 seconds, the first attempt starts 5 seconds after this call, and a failed
            // attempt is retried 5 seconds after it ends.
            executorService = Executors.newScheduledThreadPool(1);
            // 每5秒尝试连接一次，连接成功后停止重试
            executorService.scheduleWithFixedDelay(new Runnable() {
                boolean isConnSucc=true;
                @Override
                public void run() {
                    // Reset at the start of each run so that only the current attempt's outcome
                    // decides whether the scheduler stops.
                    isConnSucc = true;
                    try {
                        if (null != ch && ch.isOpen()) {
                            ch.close();
                        }
                        System.setProperty("java.net.preferIPv4Stack", "true");
                        System.setProperty("java.net.preferIPv6Addresses", "false");
                        if (group != null) {
                            group.shutdownGracefully();
                        }
                        group = new NioEventLoopGroup();
                        bootstrap = new Bootstrap();
                        bootstrap.channel(NioSocketChannel.class);
                        bootstrap.handler(new MyClientInitializer(mContext));
                        bootstrap.group(group);
                        bootstrap.option(ChannelOption.TCP_NODELAY,true);
                        // sync() blocks this scheduler thread until the connect finishes and
                        // throws if it fails; a failure lands in the catch and marks the attempt
                        // failed.
                        ch = bootstrap.connect(new InetSocketAddress(host, port)).sync().channel();
                        Log.e("host",""+host);
                        Log.e("port",""+port);
                        System.out.println("连接服务器完成");
                    } catch (Exception e) {
                        e.printStackTrace();
                        isConnSucc=false;
                    } finally {
                        // Only a successful attempt shuts the scheduler down; after a failure the
                        // next run comes 5 seconds later.
                        if (isConnSucc) {
                            if (executorService != null) {
                                executorService.shutdown();
                            }
                        }
                    }
                }
            }, 5, 5, TimeUnit.SECONDS);
        }

    }



    /**
     * 创建ChannelInitializer
     */
    public class MyClientInitializer extends ChannelInitializer<SocketChannel> {
        public MyClientHandler1 mMyClientHandler = null;
        private  Context context;

        /**
         * Each initializer creates its own handler, and connServer builds a new initializer per
         * attempt, so each connection gets a fresh handler.
         */
        public MyClientInitializer(Context context){
            this.context=context;
            mMyClientHandler = new MyClientHandler1(context);
        }


        @Override
        protected void initChannel(SocketChannel ch)
                throws Exception {
            // Outbound strings are encoded as UTF-8 while inbound bytes are decoded as GBK. The
            // idle handler fires reader, writer and all-idle events after 40, 50 and 100 seconds
            // respectively, and those events pass on to the handler added last.
            ChannelPipeline pipeline = ch.pipeline();
            // 在管道中添加我们自己的接收数据实现方法
            pipeline.addLast(new StringEncoder(Charset.forName("UTF-8")));//字符串解码 和 编码
            pipeline.addLast(new StringDecoder(Charset.forName("GBK")));
            pipeline.addLast(new IdleStateHandler(40, 50, 100, TimeUnit.SECONDS));
            pipeline.addLast("handler", mMyClientHandler);
        }

        //客户端的逻辑
        public class MyClientHandler1  extends SimpleChannelInboundHandler<String> {
            private Context mContext;

            public MyClientHandler1(Context context ) {
                mContext=context;
            }

            @Override
            protected void channelRead0(ChannelHandlerContext ctx, String msg) throws Exception {
                System.err.println("---call服务器发的消息---msg="+msg);
                ReferenceCountUtil.release(msg);
            }


            //连接上服务端时标记在线并发送连接成功事件
            @Override
            public void channelActive(ChannelHandlerContext ctx) throws Exception {

                Log.e("TAG-->","连接服务端成功：");
                super.channelActive(ctx);

                // Posting ConnectSuccessful on the default EventBus lets subscribers react once
                // the socket is up.
                isonline = true;
                EventBus.getDefault().post(new ConnectSuccessful());
            }

            //掉线后重新连接服务端
            @Override
            public void channelInactive(ChannelHandlerContext ctx) throws Exception {
                ctx.channel().close();
                // The flag is cleared just before the check, so connServer is always called here;
                // it returns without scheduling once stop() has set the user id to "0".
                isonline = false;
                Log.e("TAG-->","你掉线了");
                if (!isonline) {
                    connServer();

                }
                super.channelInactive(ctx);

            }

            @Override
            public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
                // Non-JSON text makes the JSONObject constructor throw, and optInt defaults to -1.
                // For example, {"code":0,...} is forwarded, while {"code":2} or a message without
                // a code is dropped.
                String rsp_value = new String(msg.toString().getBytes(),"utf-8");
                Log.e("rsp_value--->", "" + rsp_value);
                JSONObject mJSONObject = new JSONObject(rsp_value);
                int code = mJSONObject.optInt("code",-1);
                if(code == 0){
                    NettyClientController.JudgeOperation(ctx,msg.toString());
                }
            }

        }
    }


}
