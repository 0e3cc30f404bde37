// Stands in for the Google Mobile Ads SDK (served only by a registry these machines cannot reach): the error an ad callback receives.
package com.google.android.gms.ads;

public class AdError {
}
