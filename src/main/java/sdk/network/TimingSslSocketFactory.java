/*
 * Wraps another SSLSocketFactory and passes every call through to it. The one exception is
 * layering TLS over an existing socket, which also runs the handshake at once and records its
 * duration in handshakeTimeMillis. That field stays -1 until a timed handshake succeeds, and each
 * later success overwrites it.
 */
package sdk.network;

import android.os.SystemClock;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class TimingSslSocketFactory extends SSLSocketFactory {
	public final SSLSocketFactory delegate;
	public long handshakeTimeMillis;
	public TimingSslSocketFactory(SSLSocketFactory delegate) {
	super();
	this.delegate = delegate;
	this.handshakeTimeMillis = -1;
	}
	@Override
	public final String[] getDefaultCipherSuites() {
	return this.delegate.getDefaultCipherSuites();
	}
	@Override
	public final String[] getSupportedCipherSuites() {
	return this.delegate.getSupportedCipherSuites();
	}
	// measures how long the TLS handshake of a layered socket takes
	@Override
	public final Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
	// Timing starts before the delegate wraps the socket and uses the monotonic clock, so the
	// result covers wrapping as well as the handshake.
	long start = SystemClock.elapsedRealtimeNanos();
	SSLSocket sslSocket = (SSLSocket) this.delegate.createSocket(s, host, port, autoClose);
	try {
		sslSocket.startHandshake();
	} catch (IOException e) {
		// On handshake failure the socket is closed and the original IOException is rethrown, with
		// any close error attached as suppressed. handshakeTimeMillis keeps its previous value.
		try {
			sslSocket.close();
		} catch (IOException closeError) {
			e.addSuppressed(closeError);
		}
		throw e;
	}
	this.handshakeTimeMillis = (SystemClock.elapsedRealtimeNanos() - start) / 1000000;
	return sslSocket;
	}
	/**
	 * Sockets created without layering go straight to the delegate and are not timed.
	 */
	@Override
	public final Socket createSocket(String host, int port) throws IOException {
	return this.delegate.createSocket(host, port);
	}
	@Override
	public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
	return this.delegate.createSocket(host, port, localHost, localPort);
	}
	@Override
	public final Socket createSocket(InetAddress host, int port) throws IOException {
	return this.delegate.createSocket(host, port);
	}
	@Override
	public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
	return this.delegate.createSocket(address, port, localAddress, localPort);
	}
	@Override
	public final Socket createSocket() throws IOException {
	return this.delegate.createSocket();
	}
}
