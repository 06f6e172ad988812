/*
 * Stores the first argument as an absolute path in the example.calls property and runs one test
 * class with JUnit. It prints each failure's trace and exits 0 only when all tests passed.
 */
package com.torvotia.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;

/**
 * Starts the example game under Robolectric on a calls file: mvn -q test-compile exec:exec -Dcalls=FILE;
 * -Dcalls=collapsing runs the CollapsingTextHelper example instead.
 */
public final class Main {
    public static void main(String[] args) {
        System.setProperty("example.calls", new File(args[0]).getAbsolutePath());
        // Only the exact word collapsing picks the other class.
        Result result = JUnitCore.runClasses(args[0].equals("collapsing") ? CollapsingTextExample.class : ExampleRun.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
