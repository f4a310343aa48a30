/*
 * Wraps the multipart body's output stream in a counter during writeTo, so a ProgressListener
 * hears the running byte total as the body is sent.
 */
package com.valritia.productions.gardenworld.maas.entity;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 可以得到上传进度的多部件实体：写出时统计已发送的字节数
 */
@SuppressWarnings("deprecation")
public class CustomMultipartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultipartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, listener));
	}

	public interface ProgressListener {
		void transferred(long num);
	}

	private static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		/**
		 * A new counter is made for each writeTo call, so writing the entity again restarts the
		 * count at 0.
		 */
		private long transferred = 0;

		CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Passing the whole block through avoids FilterOutputStream's byte-by-byte default.
			// Writes of 4096 and then 1000 bytes report 4096 and then 5096. The listener must not
			// be null, or the first write throws.
			out.write(b, off, len);
			transferred += len;
			listener.transferred(transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			listener.transferred(transferred);
		}
	}
}
