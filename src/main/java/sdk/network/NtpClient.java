/*
 * Performs one SNTP exchange over UDP port 123 and returns the clock offset, round-trip delay and
 * corrected receive time. The local times t1 and t4 come from one wall-clock reading plus
 * monotonic elapsed time, so a wall-clock change during the exchange cannot skew them. Replies are
 * rejected when their mode is neither server nor broadcast, when they are unsynchronised, or when
 * their delay or server timestamps are implausible. Checked socket exceptions are rethrown
 * unwrapped.
 */
package sdk.network;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class NtpClient {
	public static NtpResult queryNtp(InetAddress address, String hostName) {
	try {
	long startMillis = System.currentTimeMillis();
	long startNanos = SystemClock.elapsedRealtimeNanos();
	byte[] request = new byte[48];
	// LI = 0, version 4, mode 3 (client)
	request[0] = 35;
	DatagramSocket socket = new DatagramSocket();
	// receive gives up with a SocketTimeoutException after 5000 ms.
	socket.setSoTimeout(5000);
	try {
	long t1 = startMillis + ((SystemClock.elapsedRealtimeNanos() - startNanos) / 1000000L);
	// 2208988800 seconds lie between the NTP epoch (1900) and the Unix epoch (1970)
	long seconds = (t1 / 1000) + 2208988800L;
	long ms = t1 % 1000;
	// Milliseconds become a 32-bit binary fraction of a second: 500 ms gives 500 × 2^32 / 1000 =
	// 2147483648.
	long fraction = (ms * 4294967296L) / 1000;
	ByteBuffer buf = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);
	buf.putInt((int) (seconds & 4294967295L));
	buf.putInt((int) (fraction & 4294967295L));
	byte[] transmitTimestamp = buf.array();
	// The client's send time goes into bytes 40–47, the transmit timestamp field.
	System.arraycopy(transmitTimestamp, 0, request, 40, transmitTimestamp.length);
	DatagramPacket txPacket = new DatagramPacket(request, 48, address, 123);
	socket.send(txPacket);
	DatagramPacket rxPacket = new DatagramPacket(new byte[48], 48);
	socket.receive(rxPacket);
	long t4 = startMillis + ((SystemClock.elapsedRealtimeNanos() - startNanos) / 1000000L);
	byte[] data = rxPacket.getData();
	if (data.length < 48) {
	throw new RuntimeException("Invalid NTP response length: " + data.length);
	} else {
	byte firstByte = data[0];
	int li = (firstByte >>> 6) & 3;
	int mode = firstByte & 7;
	if (mode == 4 || mode == 5) {
	if (li == 3) {
	throw new RuntimeException("Server unsynchronized (leap=3)");
	} else {
	// The server's receive time (t2) and transmit time (t3) are read from bytes 32 and 40 and
	// converted back to Unix milliseconds. The fraction times 1000, shifted right by 32, gives
	// milliseconds.
	long receiveSeconds = NtpClient.readUint32(data, 32) - 2208988800L;
	long receiveFraction = NtpClient.readUint32(data, 36);
	long t2_ref = (receiveSeconds * 1000) + ((receiveFraction * 1000) >>> 32);
	long transmitSeconds = NtpClient.readUint32(data, 40) - 2208988800L;
	long transmitFraction = NtpClient.readUint32(data, 44);
	long t3_ref = (transmitSeconds * 1000) + ((transmitFraction * 1000) >>> 32);
	long serverProcessing = t3_ref - t2_ref;
	long delay = (t4 - t1) - serverProcessing;
	// With t1 = 1000, t2 = 1550, t3 = 1560 and t4 = 1100, processing takes 10 ms, the delay is 100
	// − 10 = 90 and the offset is (550 + 460) / 2 = 505.
	long offset = ((t2_ref - t1) + (t3_ref - t4)) / 2;
	long adjustedT4 = t4 + offset;
	// Delays from 0 to 10000 ms inclusive are accepted, and t3 may fall up to 1000 ms before t2.
	if (0 > delay || delay >= 10001) {
	throw new RuntimeException("Unreasonable delay: " + delay + " ms");
	} else if (serverProcessing < -1000) {
	throw new RuntimeException("Server timestamps inconsistent: t3 < t2 by " + -serverProcessing + " ms");
	} else {
	return new NtpResult(offset, delay, adjustedT4, hostName);
	}
	}
	} else {
	throw new RuntimeException("Invalid mode: " + mode);
	}
	}
	} finally {
	socket.close();
	}
	} catch (Throwable throwable) {
	throw NtpClient.<RuntimeException>sneakyThrow(throwable);
	}
	}
	/**
	 * Reads four bytes big-endian into a long, so values of 2^31 and above stay positive.
	 */
	public static long readUint32(byte[] buf, int offset) {
	long b0 = (long) (buf[offset] & 255);
	long b1 = (long) (buf[offset + 1] & 255);
	long b2 = (long) (buf[offset + 2] & 255);
	long b3 = (long) (buf[offset + 3] & 255);
	return (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
	}
	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	throw (T) thrown;
	}
}
