// Stand-in for the Google Mobile Ads SDK, which is not served here: no ads are fetched.
package com.google.android.gms.ads;

public class LoadAdError {
}
