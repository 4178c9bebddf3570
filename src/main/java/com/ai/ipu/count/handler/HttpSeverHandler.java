/*
 * Netty handler that answers HTTP requests with plain text. A path whose last segment is "/stats"
 * gets the CountStats counters as JSON, and any other path gets a welcome line. Request line and
 * headers are taken from an HttpRequest. The reply is built when a LastHttpContent arrives in the
 * same message. Writes are flushed in channelReadComplete, and keep-alive is honoured only for
 * successful replies.
 */
package com.ai.ipu.count.handler;

import com.ai.ipu.count.CountStats;
import com.ai.ipu.count.http.HttpCookieUtil;
import com.ai.ipu.count.util.HttpUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpContent;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.LastHttpContent;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.util.CharsetUtil;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * http处理器
 *
 */
public class HttpSeverHandler extends SimpleChannelInboundHandler<Object> {

	private static final transient Logger LOG = Logger.getLogger(HttpSeverHandler.class);

	private static final String pathStats = "/stats";

	/**
	 * 读取请求报文时用于组装报文
	 */
	@Override
	protected void channelRead0(ChannelHandlerContext ctx, Object msg) {

		String uri = null;
		String protocolVersion = null;
		Map<String, String> requestHeaders = null;
		Map<String, String> requestParams = null;
		HttpRequest request = null;

		// 请求头组装
		if (msg instanceof HttpRequest) {
			request = (HttpRequest) msg;
			// A decode failure gets a 400 with an empty body, and the connection is closed because
			// the status is not OK.
			if (!request.getDecoderResult().isSuccess()) {
				sendErrorHttpResponse(ctx, request, null);
				return;
			}
			uri = request.getUri();
			protocolVersion = request.getProtocolVersion().text();
			requestHeaders = HttpUtil.parseHeaders(request);
			requestParams = HttpUtil.parseQuery(request);

			// This 100 Continue is written without a flush; channelReadComplete flushes it.
			if (HttpHeaders.is100ContinueExpected(request)) {
				FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.CONTINUE);
				ctx.write(response);
			}
		}

		// 请求内容组装
		if (msg instanceof LastHttpContent) {
			HttpContent httpContent = (HttpContent) msg;
			ByteBuf buf = httpContent.content();
			// The body is logged only at debug level and does not affect the reply.
			if (buf.isReadable() && LOG.isDebugEnabled()) {
				LOG.debug(buf.toString(CharsetUtil.UTF_8));
			}
			// uri is set only within this same call, so a reply is sent only when msg is both the
			// request and its last content, as with an aggregated FullHttpRequest. A
			// LastHttpContent arriving on its own returns here with no reply.
			if (uri == null) {
				return;
			}
			// 访问路径（不含查询参数）
			String path = new QueryStringDecoder(uri).rawPath();
			// Keeps the last segment with its slash; "/a/b/stats?x=1" gives "/stats", which
			// matches case-insensitively, as does "/STATS".
			path = path.substring(path.lastIndexOf("/"));

			String result;
			// /stats
			// 访问状态
			if (pathStats.equalsIgnoreCase(path)) {
				result = CountStats.getStatsInfo();
			} else {
				result = "Welcome to IPU count!";
			}
			sendOkHttpResponse(ctx, request, result);
		}
	}

	@Override
	public void channelReadComplete(ChannelHandlerContext ctx) {
		ctx.flush();
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		// The connection is closed before logging, so the peer gets no error reply.
		ctx.close();
		LOG.error("请求异常:" + cause.getMessage(), cause);
	}

	private void sendHttpResponse(ChannelHandlerContext ctx, HttpRequest request, HttpResponseStatus status, String result) {
		// A null result becomes an empty body with Content-Length 0.
		ByteBuf buf = Unpooled.copiedBuffer(result == null ? "" : result, CharsetUtil.UTF_8);
		FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, buf);
		response.headers().set("Content-Type", "text/plain");
		response.headers().set("Content-Length", response.content().readableBytes());
		HttpCookieUtil.setCookies(request, response);
		// Only OK replies to keep-alive requests keep the connection open. Every other reply,
		// including every 400, closes it once the write completes.
		boolean keepAlive = HttpHeaders.isKeepAlive(request) && status == HttpResponseStatus.OK;
		if (keepAlive) {
			response.headers().set("Connection", "keep-alive");
		}
		ChannelFuture cf = ctx.writeAndFlush(response);
		if (!keepAlive) {
			cf.addListener(ChannelFutureListener.CLOSE);
		}
	}

	private void sendOkHttpResponse(ChannelHandlerContext ctx, HttpRequest request, String result) {
		sendHttpResponse(ctx, request, HttpResponseStatus.OK, result);
	}

	private void sendErrorHttpResponse(ChannelHandlerContext ctx, HttpRequest request, String error) {
		sendHttpResponse(ctx, request, HttpResponseStatus.BAD_REQUEST, error);
	}

}
