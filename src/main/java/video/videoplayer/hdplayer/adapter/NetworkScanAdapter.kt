/*
 * Keeps the hosts found by a scan together with the index of the selected one. addModel appends
 * only addresses not already listed, clear empties the list and the selection, and
 * getSelectedModel returns the selected host or null. Each holder puts one ScanRowClickListener on
 * both the row and its radio button. On bind, only the row whose position equals selectedIndex has
 * its radio button checked.
 */
package video.videoplayer.hdplayer.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import video.videoplayer.hdplayer.R
import video.videoplayer.hdplayer.model.NetworkChooserModel

/**
 * The SMB hosts found by the scan, one row each; a tap selects one row at a time.
 */
class NetworkScanAdapter(private val context: Context) : RecyclerView.Adapter<NetworkScanAdapter.ItemHolder>() {

    private val models = ArrayList<NetworkChooserModel>()
    /**
     * -1 means nothing is selected, and any value outside models.indices reads as no selection.
     */
    private var selectedIndex = -1

    fun clear() {
        models.clear()
        // The index is reset so an old selection cannot point at a new host that lands at the same
        // position.
        selectedIndex = -1
        notifyDataSetChanged()
    }

    /**
     * A host already listed (the same address) is not added twice.
     */
    fun addModel(model: NetworkChooserModel) {
        // This is a linear scan by address. The first host seen stays, and a later one with the
        // same address but a different name is dropped.
        if (models.any { it.hostIpAddress == model.hostIpAddress }) {
            return
        }
        models.add(model)
        // The host is appended at the end, so only that last position is notified.
        notifyItemInserted(models.size - 1)
    }

    fun getSelectedModel(): NetworkChooserModel? {
        // For example, after clear(), or while nothing has been chosen, this returns null.
        return if (selectedIndex in models.indices) models[selectedIndex] else null
    }

    fun onItemClicked(position: Int) {
        // A position outside the list, such as -1, leaves the selection as it was.
        if (position in models.indices) {
            selectedIndex = position
        }
    }

    override fun getItemCount(): Int {
        return models.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_network_scan_row, parent, false)
        return ItemHolder(view, this)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val model = models[position]
        holder.displayerName.text = model.displayName
        holder.ipAddress.text = model.hostIpAddress
        // At most one row is checked, because only one position can equal selectedIndex.
        holder.radioBtn.isChecked = position == selectedIndex
        holder.ivIcon.setImageResource(R.drawable.ico_network_smb)
    }

    class ItemHolder(view: View, val adapter: NetworkScanAdapter) : RecyclerView.ViewHolder(view) {
        val displayerName = view.findViewById<TextView>(R.id.displayerName)!!
        val ipAddress = view.findViewById<TextView>(R.id.ipAddress)!!
        val radioBtn = view.findViewById<RadioButton>(R.id.radioBtn)!!
        val ivIcon = view.findViewById<ImageView>(R.id.ivIcon)!!

        /**
         * One listener instance serves both views, so tapping the row or the radio button goes
         * through the same code.
         */
        init {
            val listener = ScanRowClickListener(this)
            view.setOnClickListener(listener)
            radioBtn.setOnClickListener(listener)
        }
    }
}
