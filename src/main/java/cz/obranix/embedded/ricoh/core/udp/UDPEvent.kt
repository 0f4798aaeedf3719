package cz.obranix.embedded.ricoh.core.udp

/**
 * An event that represents a UDP packet received by TermLink from the device
 */
data class UDPEvent(
        var udpData: String,
        var hostPort: Int,
        var hostIp: String
)
