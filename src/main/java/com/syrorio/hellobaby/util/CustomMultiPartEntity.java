/*
 * Multipart entity that reports the running byte total to a ProgressListener by wrapping the
 * output stream as the body is written; with no listener the stream is used unwrapped.
 */
package com.syrorio.hellobaby.util;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * 上传时报告已写出字节数的 MultipartEntity
 */
public class CustomMultiPartEntity extends MultipartEntity {
	private final ProgressListener listener;

	public CustomMultiPartEntity(HttpMultipartMode mode, String boundary, Charset charset, ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(listener == null ? out : new FilterOutputStream(out) {
			// The count starts from 0 on each writeTo call, so the value passed is the total
			// written so far in this pass: writes of 4096 and then 100 bytes report 4096 and then
			// 4196.
			long transferred;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Overridden so that a block write reaches the wrapped stream in one call;
				// FilterOutputStream would otherwise split it into single-byte writes.
				out.write(b, off, len);
				transferred += len;
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				listener.transferred(++transferred);
			}
		});
	}

	public interface ProgressListener {
		void transferred(long num);
	}
}
