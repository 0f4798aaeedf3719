package cz.obranix.embedded.ricoh.app

data class DeviceNetwork(
        val ipv4Address: String,
        val subnetMask: String,
        val gatewayAddress: String,
        val domainName: String,
        val macAddress: String
) {

    // Address with all host bits of the subnet set
    val broadcastAddress:String = toString(toInt(ipv4Address) or toInt(subnetMask).inv())

    // Packs a dotted IPv4 string into an int
    private fun toInt(s: String): Int {
        return s.split('.').map { it.toInt() }.reduce{acc, i ->
            acc shl 8 or (i and 0xff)
        }
    }

    // Formats an int as a dotted IPv4 string
    private fun toString(i: Int): String {
        return i.let {
            // Masking with 0xff keeps each octet within 0..255 even when the int is negative.
            arrayOf(it shr 24, it shr 16, it shr 8, it).map { (it and 0xff).toString() }
        }.reduce { acc, s ->
            "$acc.$s"
        }
    }

    override fun toString(): String {
        return "DeviceNetwork(ipv4Address=$ipv4Address, subnetMask=$subnetMask, broadcastAddress=$broadcastAddress, gatewayAddress=$gatewayAddress, domainName='$domainName', macAddress='$macAddress')"
    }
}
