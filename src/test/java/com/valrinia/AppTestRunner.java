package com.valrinia;

import com.valrinia.stubs.PusherServer;
import com.valrinia.stubs.WebServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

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

	/** Each test starts as a new app process would: no local broadcast receivers are left from an earlier test's screens. */
	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		super.beforeTest(sandbox, method, bootstrappedMethod);
		Field instance = sandbox.getRobolectricClassLoader()
				.loadClass("android.support.v4.content.LocalBroadcastManager").getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
