package com.pelnetia.rutracker.client;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

// Robolectric с httpclient из classpath: в android-all есть старые org.apache.http.conn.ssl.*,
// и без этого HTTPS-вход падает на их смеси с httpclient 4.5 (IncompatibleClassChangeError)
public class Runner extends RobolectricTestRunner {
	public Runner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Robolectric's sandbox loader leaves every class under org.apache.http. to the parent
		// loader, so one httpclient from the classpath serves both app and tests.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
