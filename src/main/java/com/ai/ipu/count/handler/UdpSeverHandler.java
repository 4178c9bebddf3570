/*
 * Netty handler for incoming UDP datagrams. Each datagram is decoded as UTF-8, and the integer
 * before the first "###" is taken as the log type. The whole text goes to KafkaProducer under that
 * type, and then that type's counter in CountStats is incremented. For example, "3###payload" is
 * sent as type 3 and counted under "3".
 */
package com.ai.ipu.count.handler;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.count.CountStats;
import com.ai.ipu.count.producer.KafkaProducer;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;
import io.netty.util.CharsetUtil;

/**
 * 针对UDP报文处理
 *
 */
public class UdpSeverHandler extends SimpleChannelInboundHandler<DatagramPacket> {

	protected final static transient ILogger LOGGER = IpuLoggerFactory.createLogger(UdpSeverHandler.class);

	/**
	 * 接收UDP数据，入kafka
	 *
	 */
	@Override
	protected void channelRead0(ChannelHandlerContext ctx, DatagramPacket packet) throws Exception {
		// 获取UDP报文
		String body = packet.content().toString(CharsetUtil.UTF_8);

		// Datagrams without "###" are dropped and not counted.
		int idx = body.indexOf("###");
		if (idx < 0) {
			return;
		}
		// 日志类型
		int logType = Integer.parseInt(body.substring(0, idx));

		// 日志入kafka
		KafkaProducer.send(logType, body);

		// 统计累计接收条数
		CountStats.getCounter(String.valueOf(logType)).getAndIncrement();

	}

	@Override
	public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
		super.channelRegistered(ctx);
	}

	@Override
	public void channelReadComplete(ChannelHandlerContext ctx) {
		ctx.flush();
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		// The exception is only logged and the channel stays open.
		LOGGER.error("error:",cause);
	}

}
