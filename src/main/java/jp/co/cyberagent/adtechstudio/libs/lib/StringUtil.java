/*
 * Holds static string helpers; isEmpty treats null and a zero-length string alike.
 */
package jp.co.cyberagent.adtechstudio.libs.lib;

/**
 * 文字列ユーティリティ。
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * null または空文字列の場合に true を返す。
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
