/* Stand-in for the Asterisk SDK's icon view (not served here): only the members this app calls; an empty view. */
package jp.maru.mrd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class IconCell extends View {
    public IconCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addToIconLoader(IconLoader<?> loader) {
    }

    public void setTitleColor(int color) {
    }

    public void setTitleShadowColor(int color) {
    }
}
