/*
 * Receives log datagrams on one UDP port with a Netty event loop group and passes each to
 * UdpSeverHandler. start blocks until the channel closes, and shutdown gracefully stops the group.
 */
package com.ai.ipu.count.udp;

import com.ai.ipu.count.handler.UdpSeverHandler;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioDatagramChannel;

/**
 * UDP服务：接收日志报文
 */
public class UdpServer {

	private final int port;
	private final EventLoopGroup group = new NioEventLoopGroup();

	public UdpServer(int port) {
		this.port = port;
	}

	/**
	 * 绑定端口，阻塞至通道关闭
	 */
	public void start() throws InterruptedException {
		Bootstrap bootstrap = new Bootstrap();
		// A datagram channel has no child channels, so the handler is set with handler, not
		// childHandler.
		bootstrap.group(group).channel(NioDatagramChannel.class).handler(new UdpSeverHandler());
		bootstrap.bind(port).sync().channel().closeFuture().sync();
	}

	public void shutdown() {
		group.shutdownGracefully();
	}

}
