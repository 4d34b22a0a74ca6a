/*
 * Creates TLS sockets for the https protocol of commons-httpclient. Each call fetches the
 * platform's default SSL socket factory, and only the overload taking connection parameters
 * applies a connect timeout.
 */
package com.soltevo.android.providers.impl.webdav;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * The https socket factory registered for the WebDAV client: TLS sockets from the platform's
 * default SSL socket factory, with the connection timeout of the client's parameters.
 */
public class SSLSocketFactoryImpl implements SecureProtocolSocketFactory {

	private SSLSocketFactory getFactory() {
		return (SSLSocketFactory) SSLSocketFactory.getDefault();
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return getFactory().createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
		return getFactory().createSocket(host, port, localAddress, localPort);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
			HttpConnectionParams params) throws IOException {
		int timeout = params.getConnectionTimeout();
		// A timeout of zero means no limit, so the plain overload connects without one.
		if (timeout == 0)
			return createSocket(host, port, localAddress, localPort);
		// The socket is created unconnected so that bind and connect are separate steps and
		// connect can take the timeout; for example, 15000 gives up after 15 seconds.
		Socket socket = getFactory().createSocket();
		socket.bind(new InetSocketAddress(localAddress, localPort));
		socket.connect(new InetSocketAddress(host, port), timeout);
		return socket;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return getFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public boolean equals(Object obj) {
		// Every instance of this exact class is equal to every other, while subclasses are not, so
		// protocols built around separate instances compare equal.
		return obj != null && obj.getClass() == SSLSocketFactoryImpl.class;
	}

	@Override
	public int hashCode() {
		// Matches equals: every instance returns the same hash.
		return SSLSocketFactoryImpl.class.hashCode();
	}
}
