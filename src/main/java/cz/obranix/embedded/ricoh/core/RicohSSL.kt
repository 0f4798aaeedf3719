package cz.obranix.embedded.ricoh.core

import cz.obranix.embedded.core.net.ssl.SSL

import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException

import javax.net.ssl.SSLContext

class RicohSSL : SSL() {

    @Throws(NoSuchAlgorithmException::class)
    override fun loadSSLContext(protocol: String): SSLContext {
        // Prefer the AndroidOpenSSL provider, fall back to the default context when it is missing.
        val context = try {
            // Only NoSuchProviderException triggers the fallback; NoSuchAlgorithmException from
            // this provider propagates to the caller.
            SSLContext.getInstance(protocol, "AndroidOpenSSL")
        } catch (err: NoSuchProviderException) {
            super.loadSSLContext(protocol)
        }

        return context
    }

}
