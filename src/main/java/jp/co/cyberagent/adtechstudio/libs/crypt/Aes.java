/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using the UTF-8 bytes of
 * the key and IV strings directly, and wraps both directions in Base64. Failures in the cipher
 * steps are caught and returned as null, the same value returned for empty input.
 */
package jp.co.cyberagent.adtechstudio.libs.crypt;

import android.util.Base64;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.cyberagent.adtechstudio.libs.lib.StringUtil;

public class Aes{
	private static final String UTF8 = "UTF-8";
	/**
	 * AES暗号化. Null where encrypt returns null.
	 */
	public static String encryptBase64(String inData, String key, String iv){
		byte[] e = encrypt(inData, key, iv);
		// NO_WRAP keeps the Base64 output on a single line with no line breaks.
		return e == null ? null : Base64.encodeToString(e, Base64.NO_WRAP);
	}
	public static byte[] encrypt(String inData, String key, String iv){

		// Input that StringUtil reports as empty yields null, so callers cannot tell it apart from
		// a cipher failure.
		if(StringUtil.isEmpty(inData)) return null;

		try{
			byte[] enData = inData.getBytes(UTF8);
			byte[] bkeyData = key.getBytes(UTF8);
			byte[] bivData  = iv.getBytes(UTF8);
			// AES needs a 16, 24 or 32 byte key and CBC a 16 byte IV. Other lengths make init
			// throw, and encrypt then returns null.
			SecretKey secKey = new SecretKeySpec(bkeyData, "AES");
			AlgorithmParameterSpec algPSpec = new IvParameterSpec(bivData);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secKey, algPSpec);
			return cipher.doFinal(enData);
		}catch(Exception e){
			return null;
		}

	}


	public static String decryptBase64(String inData, String key, String iv){
		// Decoding runs before decrypt's try block, so any exception thrown by Base64.decode
		// reaches the caller instead of becoming null.
		byte[] e = Base64.decode(inData, Base64.DEFAULT);
		return decrypt(e,key,iv);
	}

	public static String decrypt(byte[] inData, String key, String iv){
		if(inData == null) return null;
		String ret = null;
		try{
			byte[] bkeyData = key.getBytes(UTF8);
			byte[] bivData  = iv.getBytes(UTF8);
			SecretKey secKey = new SecretKeySpec(bkeyData, "AES");
			AlgorithmParameterSpec algPSpec = new IvParameterSpec(bivData);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secKey, algPSpec);
			byte[] b = cipher.doFinal(inData);
			// The plaintext is decoded as UTF-8, the same encoding encrypt uses to turn the input
			// into bytes.
			return new String(b,UTF8);
		}catch(Exception e){}
		return ret;
	}
}
