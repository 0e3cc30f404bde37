// Stands in for the Google Mobile Ads SDK (served only by a registry these machines cannot reach): the remote ad a banner view holds.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public interface e7 {
    /** Releases the remote ad. */
    void E() throws RemoteException;
}
