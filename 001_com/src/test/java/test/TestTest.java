/*
 * Captures standard output while test.Test.main runs and checks its first two lines against the
 * localhost InetAddress string and the local host name. System.out is restored in finally, even if
 * main throws.
 */
package test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;

import org.junit.Test;

public class TestTest {

    @Test
    public void printsLocalhostAddressAndHostName() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            test.Test.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // \R splits on any line break, so the checks do not depend on the platform's separator.
        String[] lines = printed.toString().split("\\R");
        assertEquals(InetAddress.getByName("localhost").toString(), lines[0]);
        assertEquals(InetAddress.getLocalHost().getHostName(), lines[1]);
    }
}
