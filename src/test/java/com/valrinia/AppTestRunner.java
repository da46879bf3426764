package com.valrinia;

import com.valrinia.stubs.PusherServer;
import com.valrinia.stubs.WebServer;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs a test under Robolectric with the stand-in servers of stubs/server running on 127.0.0.1: one web service and
 * one Pusher service for the whole test JVM, started before the app's Constants first read their addresses.
 * The stand-ins stay outside Robolectric's sandbox, so a test sees the same servers as the app.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public static final PusherServer PUSHER = new PusherServer(PusherServer.KEY, PusherServer.SECRET);
	public static final WebServer WEB = new WebServer(PUSHER);

	static {
		PusherServer.trust();
		try {
			// The JDK's TLS tables are built now, before Robolectric puts Conscrypt first among the security providers.
			SSLContext.getDefault().createSSLEngine();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		PUSHER.start();
		WEB.start();
		System.setProperty("valrinia.server", WEB.getUrl());
		System.setProperty("valrinia.pusher.port", String.valueOf(PUSHER.getPort()));
	}

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.valrinia.stubs").doNotAcquireClass(AppTestRunner.class).build();
	}
}
