/*
 * Builds download configuration that sends an "auth_key" header carrying a signed, expiring token
 * for the given URL. The constructor derives the token through createHash and createKey, then
 * registers it with the inherited replaceHeaderWithUrl. The token is an expiry timestamp, two "0"
 * fields and an MD5 hex digest.
 */
package org.wlf.filedownloader;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @description: Builder used to build {@link DownloadConfiguration}
 * 下载器配置构造器
 */
public class MyBuilder extends DownloadConfiguration.InnerBuilder {

    public String path = null;
	public String oKey = null;
	public String oValue = null;

    public MyBuilder(String path) {
		super();
		this.path = path;
		this.oKey = "auth_key";

		// The token must exist before the header is registered, since it is the header value.
		this.oValue = createHash(path);

		// 添加header
		replaceHeaderWithUrl(this.path, this.oKey, this.oValue);
	}

	public static String createHash(String url) {
		try {
			String str="";
			if (TextUtils.isEmpty(url))
				return url;

			// 签名密钥
			String secret_key="YOUR_SECRET_KEY";
			str=createKey(url,secret_key);

			return str;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception during signing yields an empty token rather than propagating.
		return "";
	}

	public static String createKey(String urlString, String secretKey) throws Exception {
		String strResult = "";
		if (!TextUtils.isEmpty(secretKey)) {
			// Expiry is ten seconds ahead in whole seconds; at 5500 ms, (5500+10000)/1000 gives 15
			// after integer truncation.
			final long timeStamp = createTimeStamp(10L);
			final String regex = "-";
			final Uri uri = Uri.parse(urlString);
			// URL 中 authority 之后的部分参与签名
			String[] urlKeys = urlString.split(uri.getAuthority());
			// 令牌中的时间
			strResult = timeStamp + regex + "0" + regex + "0";
			// Final form is "timestamp-0-0-md5", where the digest covers the path after the
			// authority, the same fields and the secret key.
			strResult = strResult + regex
					+ stringToMD5(urlKeys[1] + regex + timeStamp + regex + "0" + regex + "0" + regex
						+ secretKey);
        }
        return strResult;
	}

	/**
	 * 生成时间戳（秒）
	 *
	 * @param seconds
	 *            要加几秒作为过期时间
	 * @return
	 */
	public static long createTimeStamp(long seconds) {
		return (System.currentTimeMillis() + (seconds * 1000)) / 1000;
	}

	/**
	 * MD5 转 String
	 * @param str
	 * @return String
	 */
	public static String stringToMD5(String str) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Pads small bytes so each gives two hex digits, e.g. 0x0A becomes "0a", keeping the
			// digest 32 characters.
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

}
