/*
 * Prints the address resolved for "localhost" and the local machine's host name, as a quick manual
 * check.
 */
package test;

import com.adventnet.snmp.mibs.MibException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;

public class Test
{
	public static void main(String args[]) throws FileNotFoundException, MibException, IOException
	{
		InetAddress addr = InetAddress.getByName("localhost");
		System.out.println(addr);
		System.out.println(InetAddress.getLocalHost().getHostName());
	}
}
