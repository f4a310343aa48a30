/*
 * Stand-in for the kindergarten's big-screen attendance machine (a device): the TCP peer that LangueTestActivity
 * connects to with Apache MINA. It listens on 127.0.0.1 (the address seeded in AttendanceMachineSet) and sends each
 * card swipe to every connected phone as UTF-8 text "{"gc_id":..,"child_name":..}@@", the form the app decodes.
 */
package attmachine;

import com.alibaba.fastjson.JSON;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class AttendanceMachine {

	private final NioSocketAcceptor acceptor = new NioSocketAcceptor();

	/** listens on 127.0.0.1:port */
	public AttendanceMachine(int port) throws IOException {
		acceptor.setHandler(new IoHandlerAdapter());
		acceptor.setReuseAddress(true);
		acceptor.bind(new InetSocketAddress("127.0.0.1", port));
	}

	/** the phones connected now */
	public int connected() {
		return acceptor.getManagedSessionCount();
	}

	/** a child of class gcId swipes the card: the message goes to every connected phone */
	public void swipe(String gcId, String childName) {
		byte[] text = (JSON.toJSONString(Map.of("gc_id", gcId, "child_name", childName)) + "@@").getBytes(StandardCharsets.UTF_8);
		for (IoSession s : acceptor.getManagedSessions().values()) {
			s.write(IoBuffer.wrap(text));
		}
	}

	public void stop() {
		acceptor.unbind();
		acceptor.dispose();
	}
}
