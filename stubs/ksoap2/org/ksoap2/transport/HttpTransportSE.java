package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for ksoap2-android's HttpTransportSE (the real library is not on Maven Central): POSTs the envelope's
 * SOAP 1.1 document to the url with HttpURLConnection and lets the envelope read the reply (a SOAP Fault comes with
 * HTTP 500, so that body is read too; other error statuses are thrown).
 */
public class HttpTransportSE {

	/** kept for callers; the stand-in keeps no request/response dumps */
	public boolean debug;
	private final String url;
	/** ksoap2's default connect/read timeout, ms */
	private static final int TIMEOUT = 20000;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] body = envelope.write().getBytes("UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream os = connection.getOutputStream();
			os.write(body);
			os.close();
			int status = connection.getResponseCode();
			if (status >= 300 && status != 500) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			InputStream in = status == 500 ? connection.getErrorStream() : connection.getInputStream();
			try {
				envelope.parse(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
