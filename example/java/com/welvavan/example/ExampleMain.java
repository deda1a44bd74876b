package com.welvavan.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the example game: Robolectric runs only inside its JUnit runner, so this hands
 * ExampleRun to JUnitCore and exits with its outcome.
 */
public class ExampleMain {

	public static void main(String[] args) {
		// ExampleRun must go through JUnitCore so that RobolectricTestRunner sets up Android.
		Result result = JUnitCore.runClasses(ExampleRun.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.out.println(result.wasSuccessful() ? "example finished" : "example failed");
		// The exit code is 0 on success and 1 on any failure, so a script can check it.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
