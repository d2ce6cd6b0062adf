// Stand-in for the SNTP time server: answers SNTP v4 client requests on UDP port 123 of the loopback
// address with the machine's clock.
package sdk.network.standin

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketException

class SntpServer {
    private var socket: DatagramSocket? = null

    /** The host name the SDK is to query. */
    val host: String get() = InetAddress.getLoopbackAddress().hostAddress!!

    fun start(): SntpServer {
        val udp = DatagramSocket(null).apply {
            reuseAddress = true
            bind(InetSocketAddress(InetAddress.getLoopbackAddress(), 123))
        }
        socket = udp
        Thread({
            val buffer = ByteArray(48)
            while (!udp.isClosed) {
                try {
                    val request = DatagramPacket(buffer, buffer.size)
                    udp.receive(request)
                    if (request.length < 48 || (buffer[0].toInt() and 7) != 3) continue
                    val reply = ByteArray(48)
                    // LI 0, version 4, mode 4 (server); stratum 1
                    reply[0] = (4 shl 3 or 4).toByte()
                    reply[1] = 1
                    // originate = the client's transmit time
                    System.arraycopy(buffer, 40, reply, 24, 8)
                    // receive and transmit are stamped at once
                    val now = ntpTime(System.currentTimeMillis())
                    System.arraycopy(now, 0, reply, 16, 8)
                    System.arraycopy(now, 0, reply, 32, 8)
                    System.arraycopy(now, 0, reply, 40, 8)
                    udp.send(DatagramPacket(reply, 48, request.socketAddress))
                } catch (e: SocketException) {
                    break
                }
            }
        }, "sntp-stand-in").apply { isDaemon = true }.start()
        return this
    }

    fun stop() {
        socket?.close()
    }

    private fun ntpTime(millis: Long): ByteArray {
        val seconds = millis / 1000 + 2_208_988_800L
        val fraction = (millis % 1000) * 0x1_0000_0000L / 1000
        val out = ByteArray(8)
        for (i in 0 until 4) {
            out[i] = (seconds shr (24 - 8 * i)).toByte()
            out[4 + i] = (fraction shr (24 - 8 * i)).toByte()
        }
        return out
    }
}
