/*
 * Turns an HTTP response body into a Bitmap for Spring's RestTemplate; only a 200 OK status is
 * decoded, and any other status yields null.
 */
package com.talvevio.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseExtractor;

public class BitmapExtractor implements ResponseExtractor<Bitmap> {
	public BitmapExtractor() {
	}

	@Override
	public Bitmap extractData(ClientHttpResponse response) throws IOException {
		Bitmap bitmap = null;
		// decodeStream also returns null when the bytes are not a decodable image, so callers must
		// null-check either way.
		if(response.getStatusCode() == HttpStatus.OK) {
			InputStream in = response.getBody();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		}
		return bitmap;
	}

}
