package com.valritia.productions.gardenworld.maas.common;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.config.NKWebServiceConifg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Webservice over SOAP: doRequest(arg0 = RequestContext JSON, DATA_CONTENT = Base64 of the inner JSON), reply
 * WebserviceResponse {DATA_TYPE, DATA_CONTENT = Base64}. A peer on NKHOST's port (Webservice's URL is fixed) answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebserviceTest {

	private HttpServer peer;
	/**
	 * Null until a request reaches answer.
	 */
	private volatile Element body;
	private volatile JSONObject context;
	/**
	 * Only the exception test changes it; JUnit builds a new instance per test, so every other
	 * test starts from OBJECT.
	 */
	private volatile String replyType = "OBJECT";
	private volatile String replyContent;

	@Before
	public void startPeer() throws IOException {
		// The port is fixed, so create throws an IOException if it is already bound; backlog 0
		// lets the system choose its default.
		peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 18086), 0);
		peer.createContext("/services/GenericRequestWebService", this::answer);
		peer.start();
	}

	@After
	public void stopPeer() {
		// Delay 0 releases the port at once for the next test's startPeer.
		peer.stop(0);
	}

	@Test
	public void queryGoesOutAs103WithTheSqlQueryAndRowsComeBack() throws Exception {
		// These static ids come back as SESSION_ID and OU_ID in the request context asserted
		// below.
		BaseApplication.setSessionId("s-1");
		BaseApplication.setOuId("ou-9");
		// A page object: RetrieveBindList turns the PAGE_CONTENT entries into the BindList rows.
		replyContent = "{\"TOTAL_ELEMENTS\":1,\"PAGE_CONTENT\":[{\"child_name\":\"小明\"}]}";
		// No pager is given here, yet the sent query has PAGENUM 1, so the retrieval call fills in
		// the page itself.
		BindList rows = Webservice.RetrieveBindList("Child", new SqlConds("and", "gc_id", "12"));

		assertEquals("小明", rows.get(0).get("child_name"));
		assertEquals("doRequest", body.getLocalName());
		assertEquals(NKWebServiceConifg.NAMESPACE, body.getNamespaceURI());
		assertEquals("103", context.getString("IO_ID"));
		// A query goes out with an empty function id, unlike the save below.
		assertEquals("", context.getString("F_ID"));
		assertEquals("s-1", context.getString("SESSION_ID"));
		assertEquals("ou-9", context.getString("OU_ID"));
		// The MIME decoder tolerates line breaks inside the Base64 text.
		JSONObject query = JSON.parseObject(decode(context.getString("DATA_CONTENT")));
		assertEquals("Child", query.getString("RN"));
		assertEquals(1, query.getJSONObject("PAGE").getIntValue("PAGENUM"));
		assertEquals("gc_id", query.getJSONObject("RC_CONDS").getJSONArray("RC_CONDS").getJSONObject(0).getString("FN"));
	}

	@Test
	public void saveGoesOutAs100WithTheTablesFunctionId() throws Exception {
		BindItem item = new BindItem();
		item.put("course_id", "7");
		item.setStatus(StatusType.Delete);
		// A list of returned tables, read back through ReturnTableList and its RDS rows.
		replyContent = "[{\"RN\":\"Course\",\"RDS\":[{\"course_id\":\"7\"}]}]";
		ReturnTableList saved = Webservice.SaveData("Course", item);

		assertEquals("7", saved.get(0).RDS.get(0).get("course_id"));
		assertEquals("100", context.getString("IO_ID"));
		// In this call the table Course is sent with F_ID 21002.
		assertEquals("21002", context.getString("F_ID"));
		// The save payload wraps the OptTableList array under the key content.
		JSONObject row = JSON.parseObject(decode(context.getString("DATA_CONTENT")))
				.getJSONArray("content").getJSONObject(0).getJSONArray("RDS").getJSONObject(0);
		assertEquals("Delete", row.getString("OT"));
		assertEquals("7", row.getJSONObject("RD").getString("course_id"));
	}

	@Test
	public void anExceptionReplyIsThrownWithItsMessage() {
		// With DATA_TYPE EXCEPTION, the call throws, and the reply's MESSAGE becomes the exception
		// message.
		replyType = "EXCEPTION";
		replyContent = "{\"MESSAGE\":\"会话已过期\"}";
		try {
			Webservice.RetrieveBindList("Child");
			// fail throws an AssertionError, which is not an Exception, so the catch below cannot
			// hide a call that did not throw.
			fail();
		} catch (Exception e) {
			assertEquals("会话已过期", e.getMessage());
		}
	}

	private void answer(HttpExchange exchange) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Without namespace awareness, getElementsByTagNameNS with "*" would not match the
			// prefixed SOAP elements.
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			Element soapBody = (Element) envelope.getElementsByTagNameNS("*", "Body").item(0);
			body = (Element) soapBody.getElementsByTagNameNS("*", "doRequest").item(0);
			// arg0 is found by plain tag name, since it is looked up without a namespace.
			context = JSON.parseObject(body.getElementsByTagName("arg0").item(0).getTextContent());
		} catch (Exception e) {
			throw new IOException(e);
		}
		// LinkedHashMap keeps DATA_TYPE ahead of DATA_CONTENT in the serialized reply.
		Map<String, String> reply = new LinkedHashMap<String, String>();
		reply.put("DATA_TYPE", replyType);
		reply.put("DATA_CONTENT", Base64.getEncoder().encodeToString(replyContent.getBytes(UTF_8)));
		// The JSON sits in an XML text node, so & and < are escaped; & goes first so that the & in
		// &lt; is not escaped a second time.
		byte[] xml = ("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
				+ "<ns2:doRequestResponse xmlns:ns2=\"" + NKWebServiceConifg.NAMESPACE + "\"><return>"
				+ JSON.toJSONString(reply).replace("&", "&amp;").replace("<", "&lt;")
				+ "</return></ns2:doRequestResponse></S:Body></S:Envelope>").getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		// The exact byte count is sent as the content length, so the body has a fixed length.
		exchange.sendResponseHeaders(200, xml.length);
		exchange.getResponseBody().write(xml);
		exchange.close();
	}

	/**
	 * Turns a Base64 field from the request back into UTF-8 text.
	 */
	private static String decode(String base64) {
		return new String(Base64.getMimeDecoder().decode(base64), UTF_8);
	}
}
