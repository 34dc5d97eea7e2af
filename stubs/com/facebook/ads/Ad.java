/* Stand-in for Audience Network's Ad, which no registry here serves: an ad, with nothing to read. */
package com.facebook.ads;

public interface Ad {
}
