/*
 * Streams an HTTP response body into the file at pathName while reporting percent done to a
 * Handler. extractData returns 1 after a full copy of a 200 OK response and 0 for any other
 * status, without touching the file; I/O errors are printed and rethrown. Each progress message
 * carries what 0 and the percentage in arg1.
 */
package com.talvevio.common.utils;

import android.os.Handler;
import android.os.Message;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseExtractor;

public class FileExtractor implements ResponseExtractor<Integer> {
	private Handler handler;
	private String pathName;

	public FileExtractor(Handler handler, String pathName) {
		this.handler = handler;
		this.pathName = pathName;
	}

	@Override
	public Integer extractData(ClientHttpResponse response) throws IOException {
		int result = 0;
		if (response.getStatusCode() == HttpStatus.OK) {
			// The streams close whether the copy ends or fails.
			try (InputStream input = response.getBody(); OutputStream output = new FileOutputStream(this.pathName)) {
				long fileSize = response.getHeaders().getContentLength();
				byte[] data = new byte[1024];
				long total = 0;
				long lastTime = System.currentTimeMillis();
				long currTime;
				while (true) {
					int count = input.read(data);
					if (count == -1) {
						break;
					}
					total += count;
					output.write(data, 0, count);
					// Percent of the Content-Length copied so far, e.g. 512 of 2048 bytes gives
					// 512 / 2048 * 100 = 25.
					int progress = Math.round((float) total
							/ fileSize * 100);
					// A message is obtained for every chunk but only sent once at least 3 seconds
					// have passed since the last send, so a download shorter than 3 seconds sends
					// none.
					Message msg = handler.obtainMessage();
					msg.what = 0;
					msg.arg1 = progress;
					currTime = System.currentTimeMillis();
					// report progress at most every 3 seconds
					if ((float) (currTime - lastTime) / 1000 >= 3) {
						handler.sendMessage(msg);
						lastTime = currTime;
					}
				}
				output.flush();
				// Set only after the whole body is copied and flushed.
				result = 1;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}

		return result;
	}
}
