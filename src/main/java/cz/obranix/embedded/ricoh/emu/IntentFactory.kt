package cz.obranix.embedded.ricoh.emu

import android.content.Intent
import android.os.Build

/*
  Returns an EmuIntent when android.os.Build.MODEL is null, a plain Intent otherwise
 */
class IntentFactory {
    companion object {
        @JvmStatic
        fun getIntent(action: String): Intent = if (Build.MODEL == null) {
            EmuIntent(action)
        } else {
            Intent(action)
        }
    }
}
