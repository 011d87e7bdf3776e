/* Stand-in for the Asterisk SDK's icon loader (not served here): only the members this app calls; it has no icons to give. */
package jp.maru.mrd;

import android.content.Context;

public class IconLoader<T> {
    public IconLoader(String mediaCode, Context context) {
    }

    public void setRefreshInterval(int seconds) {
    }

    public void startLoading() {
    }

    public void stopLoading() {
    }
}
