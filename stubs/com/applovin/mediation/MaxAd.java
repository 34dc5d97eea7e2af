/* Stand-in for AppLovin MAX's MaxAd, which no registry here serves: an ad, with nothing to read. */
package com.applovin.mediation;

public interface MaxAd {
}
