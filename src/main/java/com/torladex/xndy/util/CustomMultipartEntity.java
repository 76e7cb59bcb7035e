package com.torladex.xndy.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart upload body that reports how many bytes have been written so far, for upload
 * progress.
 */
public class CustomMultipartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultipartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

	/**
	 * Told the running total of bytes written, after each write.
	 */
	public static interface ProgressListener {
		void transferred(long num);
	}

	public static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Written in one call; FilterOutputStream would otherwise write byte by byte.
			out.write(b, off, len);
			this.transferred += len;
			notifyListener();
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			notifyListener();
		}

		private void notifyListener() {
			if (this.listener != null) {
				this.listener.transferred(this.transferred);
			}
		}
	}
}
