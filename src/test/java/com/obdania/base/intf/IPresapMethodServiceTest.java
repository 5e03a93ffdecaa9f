/*
 * Checks that IPresapMethodService.DATE_FORMAT can be shared by four threads at once. Each thread
 * repeatedly parses and reformats its own day string and must get it back unchanged.
 */
package com.obdania.base.intf;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class IPresapMethodServiceTest {

    @Test
    public void sharedFormattersKeepEachThreadsDate() throws Exception {
        ExecutorService threads = Executors.newFixedThreadPool(4);
        List<Future<String>> results = new ArrayList<Future<String>>();
        for (int t = 1; t <= 4; t++) {
            final String day = "2020010" + t;
            results.add(threads.submit(() -> {
                String parsed = day;
                // The loop stops at the first mismatch, so a corrupted value is kept and shows up
                // in the assertion.
                for (int i = 0; i < 2000 && day.equals(parsed); i++) {
                    parsed = IPresapMethodService.DATE_FORMAT.format(IPresapMethodService.DATE_FORMAT.parse(day));
                }
                return day + "=" + parsed;
            }));
        }
        for (int t = 1; t <= 4; t++) {
            // Futures are read in submission order, so index t-1 holds thread t's string.
            assertEquals("2020010" + t + "=2020010" + t, results.get(t - 1).get());
        }
        threads.shutdown();
    }
}
