/*
 * Runs ExampleHost.main with System.out redirected into a UTF-8 buffer and checks the printed
 * status line and both report lines. The original stream is restored in finally, even when main
 * throws.
 */
package com.obdania.base.example;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ExampleHostTest {

    @Test
    public void theHostStartsTheLibraryAndQueriesBothBeansBack() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            ExampleHost.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = printed.toString("UTF-8");
        // The query's response message reports 2 selected rows, with a total of 2.
        assertTrue(text, text.contains("status=true, message=0 stored, 2 selected, total=2"));
        assertTrue(text, text.contains("ExampleReport[reportId=R001, city=Shenzhen]"));
        assertTrue(text, text.contains("ExampleReport[reportId=R002, city=Wuhan]"));
    }
}
