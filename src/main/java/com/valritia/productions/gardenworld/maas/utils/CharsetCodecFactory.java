/*
 * Supplies a MINA encoder and decoder for UTF-8 text messages that end in "@@". The encoder writes
 * each message's toString() into a buffer that grows as needed. The decoder is driven by
 * CumulativeProtocolDecoder over all bytes received so far. It emits one string per terminator and
 * keeps any unterminated tail for the next read.
 */
package com.valritia.productions.gardenworld.maas.utils;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

import java.nio.charset.Charset;

/**
 * 考勤机(大屏)消息编解码：UTF-8 文本，每条消息以 "@@" 结束。
 * 解码时累积字节直到 "@@"，交出包含 "@@" 的整条字符串(调用方自行去掉结尾的 "@@")；
 * 编码时把消息的 toString() 按 UTF-8 写出。
 */
public class CharsetCodecFactory implements ProtocolCodecFactory {

	private final Charset charset = Charset.forName("UTF-8");

	@Override
	public ProtocolEncoder getEncoder(IoSession session) {
		return new ProtocolEncoderAdapter() {
			@Override
			public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
				// Auto-expand lets a message longer than 64 bytes grow the buffer instead of
				// overflowing it.
				IoBuffer buffer = IoBuffer.allocate(64).setAutoExpand(true);
				buffer.putString(message.toString(), charset.newEncoder());
				// Flip sets the limit to the written length and rewinds, so only the message bytes
				// go out.
				buffer.flip();
				out.write(buffer);
			}
		};
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) {
		return new CumulativeProtocolDecoder() {
			@Override
			protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
				int start = in.position();
				// Starting from zero means only two consecutive '@' bytes inside the buffer end a
				// message.
				byte previous = 0;
				while (in.hasRemaining()) {
					byte current = in.get();
					if (previous == '@' && current == '@') {
						int end = in.position();
						int limit = in.limit();
						// This narrows the window to start..end so getString decodes exactly this
						// message. The limit is then restored and the position moves past the
						// terminator.
						in.position(start);
						in.limit(end);
						out.write(in.getString(charset.newDecoder()));
						in.limit(limit);
						in.position(end);
						// Returning true makes the framework call again while bytes remain, so
						// "a@@b@@" yields "a@@" and then "b@@".
						return true;
					}
					previous = current;
				}
				// With no terminator yet, this rewinds so the partial message stays buffered and
				// is rescanned when more bytes arrive.
				in.position(start);
				return false;
			}
		};
	}
}
