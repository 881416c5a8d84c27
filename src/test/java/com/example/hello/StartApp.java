package com.example.hello;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app under Robolectric and plays its page: each line of the file named by -Dcalls is
 * "action json-args", or "back" for the back key; each answer the page gets is printed after "<".
 * Left out of the default test run: mvn test -Dtest=StartApp -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Page page = new Page();
        System.out.println("loaded " + shadowOf(page.webView).getLastLoadedUrl());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] call = line.trim().split("\\s+", 2);
            if (call[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            if (call[0].equals("back")) {
                page.back();
            } else {
                page.exec(call[0], call.length > 1 ? call[1] : "[]");
            }
            for (String answer : page.settle()) {
                System.out.println("< " + answer);
            }
        }
    }
}
