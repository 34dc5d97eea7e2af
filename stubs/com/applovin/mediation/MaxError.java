/* Stand-in for AppLovin MAX's MaxError, which no registry here serves: the stand-in never fails. */
package com.applovin.mediation;

public interface MaxError {
}
