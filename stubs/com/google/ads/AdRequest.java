/*
 * Stand-in for the legacy Google AdMob SDK (com.google.ads), which no registry serves: a request
 * for an ad. The stand-in sends none, so it carries nothing and no error is ever given.
 */
package com.google.ads;

public class AdRequest
{
	public enum ErrorCode
	{
	}
}
