/*
 * Opens the SMB configuration screen with no prefilled host, for manual entry, and closes the scan
 * activity.
 */
package video.videoplayer.hdplayer.activity

import android.view.View
import video.videoplayer.hdplayer.model.NetworkConfig

internal class SmbManualClickListener(private val activity: NetworkSMBScanActivity) : View.OnClickListener {

    public override fun onClick(view: View) {
        NetworkConfigActivity.startWithModel(activity, NetworkConfig.NetworkType.SMB, null)
        activity.finish()
    }
}
