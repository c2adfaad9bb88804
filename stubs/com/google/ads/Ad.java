/*
 * Stand-in for the legacy Google AdMob SDK (com.google.ads), which no registry serves: an ad
 * that the listener is told about. Only what this app names.
 */
package com.google.ads;

public interface Ad
{
}
