/*
 * RestClient subclass that answers every call with fixed data instead of querying a device.
 * Network info is a constant set of addresses, and the job log comes back with acquiredNumber 0
 * and a null machineLog. The device info and capability flows complete without emitting anything.
 * Setting the printer email address has no effect.
 */
package cz.obranix.embedded.ricoh.emu

import cz.obranix.embedded.ricoh.app.DeviceCapability
import cz.obranix.embedded.ricoh.app.DeviceInfo
import cz.obranix.embedded.ricoh.app.DeviceNetwork
import cz.obranix.embedded.ricoh.backend.RestClient
import cz.obranix.embedded.ricoh.job.log.dto.JobLog
import jp.co.velralio.ssdk.sample.wrapper.common.Request
import jp.co.velralio.ssdk.sample.wrapper.rws.property.DeviceProperty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class EmuRestClient : RestClient() {

    private val hasFax = true

    private var failuresScan = 0

    private var failuresDeviceInfo = 0
    /**
     * The flow is empty, so a collector finishes at once and receives no DeviceInfo.
     */
    override fun getDeviceInfo(request: Request, deviceProperty: DeviceProperty): Flow<DeviceInfo> {
        return flow<DeviceInfo> {
        }
    }

    override suspend fun getNetworkInfo(): DeviceNetwork {
        // These values never change between calls and do not depend on any device state.
        return DeviceNetwork(
            ipv4Address = "10.14.5.17",
            subnetMask = "255.255.254.0",
            gatewayAddress = "10.14.4.1",
            domainName = "printers.example",
            macAddress = "00:00:5E:00:53:01"
        )
    }

    /**
     * None of the job parameters are read, so every call gives an equivalent empty log.
     */
    override fun getJobLog(
        jobId: String?,
        userName: String?,
        printerName: String?,
        pageCount: Int,
        timestamp: Long,
        isColor: Boolean,
        isDuplex: Boolean,
    ): JobLog {
        return JobLog().apply {
            acquiredNumber = 0
            machineLog = null
        }
    }

    /**
     * flowOn(Dispatchers.IO) only moves the empty upstream to the IO dispatcher, and collection
     * still ends immediately with no item.
     */
    override suspend fun getCopyCapabilityFlow(): Flow<DeviceCapability> {
        // The emulated device reports no copy capability
        return flow<DeviceCapability> {
        }.flowOn(Dispatchers.IO)
    }

    override suspend fun getFaxCapabilityFlow(): Flow<DeviceCapability> {
        // The emulated device reports no fax capability
        return flow<DeviceCapability> {
        }.flowOn(Dispatchers.IO)
    }

    override suspend fun getScanCapabilityFlow(): Flow<DeviceCapability> {
        // The emulated device reports no scan capability
        return flow<DeviceCapability> {
        }.flowOn(Dispatchers.IO)
    }

    private var failuresCopy = 0
    /**
     * The address is discarded, and later calls in this class never see it.
     */
    override suspend fun setPrinterEmailAddress(emailAddress: String) {
    }
}
