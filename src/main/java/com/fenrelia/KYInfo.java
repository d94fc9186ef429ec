/*
 * Reads the package name of the activity held by KYPlatform, so KYPlatform.init must have run
 * first.
 */
package com.fenrelia;

public class KYInfo {
    public String getPackageName() {
        return KYPlatform.getInstance().getActivity().getPackageName();
    }
}
