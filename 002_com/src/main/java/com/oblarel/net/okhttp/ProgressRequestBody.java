/*
 * Wraps another RequestBody so that writing it also reports upload progress. The content type and
 * length come from the wrapped body. writeTo sends the bytes through a CountingSink, which totals
 * the bytes written and passes the listener a whole percentage together with the request id.
 */
package com.oblarel.net.okhttp;

import com.oblarel.net.HttpTask;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

	protected RequestBody requestBody;;
	protected CountingSink countingSink;
	private int requestId;
	private HttpTask.ProgressListener progressListener;

	public ProgressRequestBody(RequestBody requestBody, HttpTask.ProgressListener progressListener, int requestId) {
		this.requestBody=requestBody;
		this.progressListener=progressListener;
		this.requestId=requestId;
	}

	@Override
	public MediaType contentType() {
		return requestBody.contentType();
	}

	@Override
	public long contentLength() {
		try {
			return requestBody.contentLength();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// -1 marks the length as unknown, and CountingSink then reports no progress at all.
		return -1;
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		// Each writeTo makes a new counting sink, so a repeated write starts again from zero
		// bytes.
		countingSink=new CountingSink(sink);
		BufferedSink bufferedSink= Okio.buffer(countingSink);
		requestBody.writeTo(bufferedSink);
		// Flushing pushes the buffered tail through the counting sink, so the final percentage is
		// reported.
		bufferedSink.flush();
	}

	protected final class CountingSink extends ForwardingSink {

		private long bytesWritten = 0;

		public CountingSink(Sink delegate) {
			super(delegate);
		}

		@Override
		public void write(Buffer source, long byteCount) throws IOException {
			super.write(source, byteCount);
			bytesWritten += byteCount;
			long length=contentLength();
			if (length<=0){
				return;
			}
			// With 5,000 of 20,000 bytes written, 5,000*100/20,000 gives 25, which is truncated to
			// an int.
			int progress= (int) ((float)(bytesWritten*100)/length);
			if (progressListener!=null){
				progressListener.onProgress(progress,requestId);
			}
		}

	}

}
