/*
 * Click listener that closes the exit dialog, even after its state was saved.
 */
package video.videoplayer.hdplayer.fragment.dialog

import android.view.View

internal class DialogDismissListener(private val dialog: ExitDialogFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismissAllowingStateLoss()
    }
}
