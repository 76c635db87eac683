/*
 * Click handler that asks the SMB scan activity to run its host scan again.
 */
package video.videoplayer.hdplayer.activity

import android.view.View

internal class SmbScanClickListener(private val activity: NetworkSMBScanActivity) : View.OnClickListener {

    public override fun onClick(view: View) {
        activity.startScan()
    }

}
