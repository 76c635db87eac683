/*
 * Forwards a row click to the scan adapter by the holder's current position, then redraws every
 * row so the change shows.
 */
package video.videoplayer.hdplayer.adapter

import android.view.View

internal class ScanRowClickListener(private val holder: NetworkScanAdapter.ItemHolder) : View.OnClickListener {
    public override fun onClick(v: View) {
        this.holder.adapter.onItemClicked(this.holder.getAdapterPosition())
        this.holder.adapter.notifyDataSetChanged()
    }
}
