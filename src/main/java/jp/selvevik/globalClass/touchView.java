/*
 * Logs the category, action and label it was built with on each touch, then returns false. The
 * event is therefore not consumed, and later events of that gesture are not delivered here.
 */
package jp.selvevik.globalClass;

import android.view.MotionEvent;
import android.view.View;

class touchView extends View {
	private Global global;
	private String category;
	private String action;
	private String label;

	public touchView( Global _global, String category, String action, String label) {
		super( _global.activity );
		global = _global;
		this.category = category;
		this.action = action;
		this.label = label;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		Global.trace("touchView touch", category, action, label );

		return false;
	}
}
