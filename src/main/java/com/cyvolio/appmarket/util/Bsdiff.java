/*
 * Declares two native methods, each taking three file paths and returning an int, implemented by
 * the library loaded in the static block.
 */
package com.cyvolio.appmarket.util;

public class Bsdiff
{

	static
	{
		try
		{
			System.loadLibrary("bsdiffjni");
		}
		catch (UnsatisfiedLinkError ule)
		{
			// A load failure is only logged, so the class still loads and any later call to either
			// method throws UnsatisfiedLinkError.
			System.err.println("WARNING: Could not load library!");
			ule.printStackTrace();
		}
	}

	public native int bspatch(String oldpath, String newpath, String partchpath);

	public native int bspatch2(String oldfpath, String newfpath, String partchfpath);

}
