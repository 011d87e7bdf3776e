/*
 * A GNAdView subclass that keeps its GNAdSize and, when measured, reports the parent's size on
 * each axis whose MeasureSpec mode is EXACTLY. On any other axis it reports the ad size converted
 * from dp to pixels by screen density.
 */
package jp.co.privonia.gnadgooglebannermediationadapter;

import android.content.Context;
import android.content.res.Resources;

import jp.co.privonia.gnadsdk.banner.GNAdSize;
import jp.co.privonia.gnadsdk.banner.GNAdView;
import jp.co.privonia.gnadsdk.banner.GNTouchType;

/**
 * クラス名 :GNAdGoogleBannerMediationView
 * 【概要】
 * GNAdView をオーバライドし指定されたサイズでの表示をするローカルViewクラス。
 * 
 */
public class GNAdGoogleBannerMediationView extends GNAdView {

	
	/** 広告サイズ */
	private GNAdSize adSize;
	
	/**
	 * インスタンス化
	 * 
	 * @param context
	 *            コンテキスト
	 * @param size
	 *            広告サイズ
	 * @param touchType
	 *            タッチ タイプ（切替）
	 */
	public GNAdGoogleBannerMediationView(Context context, GNAdSize size,
			GNTouchType touchType) {
		super(context, size, touchType);
		// The size is kept because onMeasure reads it on every layout pass.
		adSize = size;
	}

	/* (非 Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	
    	// super runs first, and its measured dimensions are then replaced by setMeasuredDimension
    	// below.
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	
    	Resources r = getResources();
    	float density = r.getDisplayMetrics().density;
    	
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);
        int specWidth  = MeasureSpec.getSize(widthMeasureSpec);
        
        // For a height of 50 under AT_MOST or UNSPECIFIED, density 2.0 gives 100 px and density
        // 1.5 gives 75 px. The int cast truncates any fractional pixel.
        int height = MeasureSpec.EXACTLY == heightMode ? specHeight :(int)(adSize.getHeight() * density);
        int width  = MeasureSpec.EXACTLY == widthMode  ? specWidth : (int)(adSize.getWidth() * density);
        

    	// "AdView"に対して、必要サイズを設定
    	setMeasuredDimension(width, height);
    	invalidate();
    }


}
