/*
 * Builds and runs an HttpCore NIO server that sends every request to one HttpRequestHandler.
 * initServer must be called first. It sets socket and protocol parameters and wires an
 * AsyncNHttpServiceHandler with response interceptors, a resolver returning the single handler and
 * a logging listener. It also creates the event dispatch and an initial reactor. startServer walks
 * a port range, replacing the reactor on each attempt, and blocks in execute while that reactor
 * serves. stopServer shuts down whichever reactor is current.
 */
package com.cyvolio.appmarket.app.httpserver;

import com.cyvolio.appmarket.util.CommonUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import org.apache.http.HttpException;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.nio.DefaultServerIOEventDispatch;
import org.apache.http.impl.nio.NHttpConnectionBase;
import org.apache.http.impl.nio.reactor.DefaultListeningIOReactor;
import org.apache.http.nio.NHttpConnection;
import org.apache.http.nio.protocol.AsyncNHttpServiceHandler;
import org.apache.http.nio.protocol.EventListener;
import org.apache.http.nio.protocol.NHttpRequestHandler;
import org.apache.http.nio.protocol.NHttpRequestHandlerResolver;
import org.apache.http.nio.reactor.IOEventDispatch;
import org.apache.http.nio.reactor.IOReactorException;
import org.apache.http.nio.reactor.IOSession;
import org.apache.http.nio.reactor.ListeningIOReactor;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.ImmutableHttpProcessor;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

/**
 * 使用IOREACTOR架构的httpserver<br>
 */
public class HttpServer {
	public static final String TAG = "HttpServer";

	/**
	 * Replaced on every port attempt, so stopServer always targets the reactor that was started
	 * last.
	 */
	private ListeningIOReactor mIOReactor = null;
	private IOEventDispatch mIOEventDispatch;

	private HttpParams mHttpParams;

	HttpRequestHandler mHttpHandler;

	/**
	 * Set to each port as it is tried, so after a start it holds the port that was used.
	 */
	private int mConnectingPort = 0;

	public HttpServer(HttpRequestHandler reqHandler) {
		mHttpHandler = reqHandler;
	}

	public boolean initServer() {
		// 设置基本参数
		mHttpParams = new BasicHttpParams();
		// The timeout is 60000 ms, the buffer is 1024*30 = 30720 bytes, and Nagle is disabled.
		// ORIGIN_SERVER supplies the text that ResponseServer writes as the Server header.
		mHttpParams.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, HttpServerConfig.DEFAULT_SOCKET_TIMEOUT)
				.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, HttpServerConfig.SOCKET_BUFFER_SIZE)
				.setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
				.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
				.setParameter(CoreProtocolPNames.ORIGIN_SERVER, HttpServerConfig.SERVER_TYPE_INFO);

		// Set up the HTTP protocol processor
		HttpProcessor httpproc = new ImmutableHttpProcessor(new HttpResponseInterceptor[] { new ResponseDate(),
				new ResponseServer(), new ResponseContent(), new ResponseConnControl() });

		// Set up ready to process incoming HTTP requests on a separate thread
		AsyncNHttpServiceHandler handler = new AsyncNHttpServiceHandler(httpproc, new DefaultHttpResponseFactory(),
				new DefaultConnectionReuseStrategy(), mHttpParams);

		// Set up the handler resolver: every request URI goes to the same handler
		handler.setHandlerResolver(new NHttpRequestHandlerResolver() {

			// The URI is ignored, so any routing by path is left to the task handler behind
			// mHttpHandler.
			@Override
			public NHttpRequestHandler lookup(String requestURI) {
				return mHttpHandler;
			}
		});

		handler.setEventListener(new EventLogger());

		// Kept in a field because startServer hands this same dispatch to every new reactor it
		// builds.
		mIOEventDispatch = new DefaultServerIOEventDispatch(handler, mHttpParams);
		try {
			// startServer calls shutdown on this reactor before replacing it, so initServer has to
			// have returned true first.
			mIOReactor = new DefaultListeningIOReactor(HttpServerConfig.DEFAULT_IOREACTOR_WORKER_COUNT, mHttpParams);
		} catch (IOReactorException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean startServer(int port) {
		// Single-port form: startServer(5151) tries only 5151.
		return startServer(port, port);
	}

	public boolean startServer(int startPort, int endPort) {
		// The range is inclusive. For 5151..5159 up to nine ports are tried, and a start port
		// above the end port returns false without trying any.
		for (int port = startPort; port <= endPort; ++port) {
			mConnectingPort = port;
			try {
				CommonUtil.log(TAG, "try start server port=" + port);
				// shutdown(0) stops the previous reactor at once, and a fresh reactor is built for
				// this attempt.
				mIOReactor.shutdown(0);
				mIOReactor = new DefaultListeningIOReactor(HttpServerConfig.DEFAULT_IOREACTOR_WORKER_COUNT, mHttpParams);
				// An IOException from listening or running moves the loop on to the next port.
				mIOReactor.listen(new InetSocketAddress(port));
				// execute blocks for the reactor's lifetime, so true is returned only after it
				// stops without an exception. Call this off the main thread.
				mIOReactor.execute(mIOEventDispatch);
			} catch (final InterruptedIOException ex) {
				CommonUtil.log(TAG, "server InterruptedIOException: " + ex.getMessage());
				ex.printStackTrace();
				break;
			} catch (final IOException e) {
				CommonUtil.log(TAG, "server Exception: " + e.getMessage());
				e.printStackTrace();
				continue;
			}
			return true;
		}

		return false;
	}

	public void stopServer() {
		if (mIOReactor != null) {
			try {
				// Allows up to 1000 ms for a graceful shutdown.
				mIOReactor.shutdown(1000);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		CommonUtil.log(TAG, "stopServer");
	}

	/**
	 * Logs connection events and records each client's IP in its connection context.
	 */
	static class EventLogger implements EventListener {

		@Override
		public void connectionOpen(final NHttpConnection conn) {
			// Reads the private "session" field from the connection's direct superclass by
			// reflection. This only works when that class declares the field.
			if (conn instanceof NHttpConnectionBase) {
				Class<?> clazz = conn.getClass().getSuperclass();
				Field field = null;
				try {
					field = clazz.getDeclaredField("session");
					field.setAccessible(true);
					IOSession session = (IOSession) field.get(conn);
					InetSocketAddress addr = (InetSocketAddress) session.getRemoteAddress();
					String host = String.valueOf(addr.getAddress() != null ? addr.getAddress().getHostAddress() : addr.getAddress());
					if (host != null && !host.equals("")) {
						// Stored under ID_HOST_IP, so later processing on this connection can read
						// the client IP from the context.
						conn.getContext().setAttribute(HttpServerConfig.ID_HOST_IP, host);
					}
					CommonUtil.log(TAG, "Connection open : remote ip:" + host);
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtil.log(TAG, "connectionOpen error message:" + e.getMessage());
				}
			}
			CommonUtil.log(TAG, "Connection open: " + conn);
		}

		@Override
		public void connectionTimeout(final NHttpConnection conn) {
			CommonUtil.log(TAG, "Connection timed out: " + conn);
		}

		@Override
		public void connectionClosed(final NHttpConnection conn) {
			CommonUtil.log(TAG, "Connection closed: " + conn);
		}

		@Override
		public void fatalIOException(final IOException ex, final NHttpConnection conn) {
			CommonUtil.log(TAG, "I/O error: " + ex.getMessage());
		}

		@Override
		public void fatalProtocolException(final HttpException ex, final NHttpConnection conn) {
			CommonUtil.log(TAG, "HTTP error: " + ex.getMessage());
		}

	}

}
