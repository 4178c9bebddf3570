/*
 * Serves the statistics over HTTP with Netty. A one-thread boss group accepts connections, the
 * worker group runs them, and every new connection gets a pipeline of HTTP codec, aggregator and
 * HttpSeverHandler, in that order. start blocks its thread until the server channel closes, and
 * shutdown gracefully stops both groups.
 */
package com.ai.ipu.count.http;

import com.ai.ipu.count.handler.HttpSeverHandler;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;

/**
 * HTTP服务：提供统计信息
 */
public class HttpServer {

	// 请求报文最大长度
	private static final int MAX_CONTENT_LENGTH = 65536;

	private final int port;
	private final EventLoopGroup bossGroup = new NioEventLoopGroup(1);
	private final EventLoopGroup workerGroup = new NioEventLoopGroup();

	public HttpServer(int port) {
		this.port = port;
	}

	/**
	 * 绑定端口，阻塞至通道关闭
	 */
	public void start() throws InterruptedException {
		ServerBootstrap bootstrap = new ServerBootstrap();
		bootstrap.group(bossGroup, workerGroup).channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<SocketChannel>() {
			@Override
			protected void initChannel(SocketChannel ch) {
				// The aggregator hands the handler one full request: request and last content in one message.
				ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(MAX_CONTENT_LENGTH), new HttpSeverHandler());
			}
		});
		// The first sync waits for the bind and rethrows its failure, such as a port already in
		// use; the second waits until the channel is closed.
		bootstrap.bind(port).sync().channel().closeFuture().sync();
	}

	public void shutdown() {
		bossGroup.shutdownGracefully();
		workerGroup.shutdownGracefully();
	}

}
