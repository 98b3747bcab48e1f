package app.push

import android.content.Context
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.agconnect.AGConnectOptionsBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HmsTokenProvider : TokenProvider {
    // The HMS token call blocks, so it runs off the caller's thread.
    override suspend fun fetchToken(context: Context?): String =
        withContext(Dispatchers.IO) {
            // The app ID is loaded from config on every call.
            val appId = AGConnectOptionsBuilder().build(context).getString("client/app_id")
            // The "HCM" scope requests a push token for that app ID.
            HmsInstanceId.getInstance(context).getToken(appId, "HCM")
        }

    override suspend fun priority(): Int = 6
}
