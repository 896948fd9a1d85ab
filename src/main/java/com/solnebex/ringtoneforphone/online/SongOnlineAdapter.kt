/*
 * Shows online ringtones in a RecyclerView, each row with a name, play, select and download
 * control. The row whose index is stored under "POSITION_SONG" in the "game_preferences"
 * SharedPreferences gets a pause icon and red tint, and every other row gets a play icon and blue
 * tint. Taps write the row position to those preferences, then call the OnClickItemMuSic listener.
 * The preferences and editor are created in onCreateViewHolder, which RecyclerView runs before any
 * bind, so onBindViewHolder can read them.
 */
package com.solnebex.ringtoneforphone.online

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solnebex.ringtoneforphone.Contains
import com.solnebex.ringtoneforphone.R
import com.solnebex.ringtoneforphone.online.SplashCreenActivity.RINGTONE_DOWNLOAD

class SongOnlineAdapter(private val mContext: Context, var listSongOnline: ArrayList<SongOnline>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set through setListener before any row is tapped; a tap before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onClick: OnClickItemMuSic
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var perEditor: SharedPreferences.Editor
    var listColor = ArrayList<String>()

    /**
     * Assigning replaces the backing list and redraws every row, which also refreshes the
     * play/pause highlight.
     */
    var listSong: ArrayList<SongOnline>
        get() = listSongOnline
        set(listSong) {
            this.listSongOnline = listSong
            notifyDataSetChanged()
        }

    interface OnClickItemMuSic {
        fun onClickItem(position: Int)
        fun onClickRingtoneSelect(position: Int)
        fun onClickDownload(position: Int)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as MusicHolder
        // With no stored value, only a row at index 5000 would match, so normally no row is
        // highlighted.
        val positionSongPlay = sharedPreferences.getInt("POSITION_SONG", 5000)

        // Both branches set the visibility because a recycled view keeps the state from its
        // previous row.
        if (Contains.TYPE == RINGTONE_DOWNLOAD) {
            holder.imgDownload.visibility = View.GONE
        } else {
            holder.imgDownload.visibility = View.VISIBLE

        }
        if (positionSongPlay == position) {
            holder.imgPlay.setImageResource(R.drawable.ic_pause_button_xml)
            // MULTIPLY blends the icon's pixels with the colour, tinting it rather than replacing
            // its shape.
            holder.imgDownload.setColorFilter(Color.parseColor("#DD2C00"), PorterDuff.Mode.MULTIPLY)
            holder.tvName.setTextColor(Color.parseColor("#DD2C00"))
        } else {
            holder.imgDownload.setColorFilter(Color.parseColor("#7986CB"), PorterDuff.Mode.MULTIPLY)
            holder.tvName.setTextColor(Color.parseColor("#7986CB"))
            holder.imgPlay.setImageResource(R.drawable.ic_play_button_xml)
        }

        // Later checks override earlier ones. Position 0 matches all three and shows ic_detail_3,
        // 30 shows ic_detail_2, and 35 shows ic_detail_3. Rows matching none show the layout's
        // ic_detail_1, also when the view is recycled.
        holder.imgSelect.setImageResource(R.drawable.ic_detail_1)
        if (position % 5 == 0) {
            holder.imgSelect.setImageResource(R.drawable.ic_detail_1)
        }
        if (position % 6 == 0) {
            holder.imgSelect.setImageResource(R.drawable.ic_detail_2)
        }
        if (position % 7 == 0) {
            holder.imgSelect.setImageResource(R.drawable.ic_detail_3)
        }

        if (listSongOnline[position] != null && listSongOnline[position].songName != null) {
            holder.tvName.text = listSongOnline[position].songName
        }

        // Each listener captures the position at bind time, so it reports that index until the row
        // is bound again.
        holder.tvName.setOnClickListener {
            perEditor.putInt("POSITION_SONG", position)
            // commit() writes before the callback runs, so the listener can read the new position.
            // The adapter does not rebind here, so the highlight moves only when rows are next
            // bound.
            perEditor.commit()
            onClick.onClickItem(position)
        }
        holder.imgPlay.setOnClickListener {
            perEditor.putInt("POSITION_SONG", position)
            perEditor.commit()
            onClick.onClickItem(position)
        }

        holder.imgSelect.setOnClickListener {
            // Uses a separate key from playback, so choosing a ringtone does not move the play
            // highlight.
            perEditor.putInt("POSITION_SET_SONG", position)
            perEditor.commit()
            onClick.onClickRingtoneSelect(position)
        }

        // Download stores nothing and only passes the position on.
        holder.imgDownload.setOnClickListener {
            onClick.onClickDownload(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_ringtone_online, parent, false)
        view.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.MATCH_PARENT
        )

        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(20, 20, 20, 20)
        // Replaces the params set just above, giving full width, content height and 20-pixel
        // margins on all sides.
        view.layoutParams = layoutParams

        sharedPreferences = mContext.getSharedPreferences("game_preferences", Context.MODE_PRIVATE)
        perEditor = sharedPreferences.edit()

        listColor.add("#33FF0279")
        listColor.add("#4DFF00ea")
        listColor.add("#669101f6")
        listColor.add("#80090025")
        listColor.add("#6601008e")
        listColor.add("#661b0e72")
        listColor.add("#6606056c")
        return MusicHolder(view)
    }

    fun setListener(onClick: OnClickItemMuSic) {
        this.onClick = onClick
    }

    override fun getItemCount(): Int {
        // Reads the current backing list, so it reflects any list assigned through listSong.
        return listSongOnline.size
    }


    /**
     * Each child view is looked up once per holder and then reused on every bind.
     */
    class MusicHolder(layoutMusic: View) : RecyclerView.ViewHolder(layoutMusic) {
        internal val tvName: TextView = layoutMusic.findViewById(R.id.tvRingtoneNameOnline)
        internal val lnMusic: LinearLayout = layoutMusic.findViewById(R.id.lnItemRingtone)
        internal val imgPlay: ImageView = layoutMusic.findViewById(R.id.imgRingtonePlay)
        internal val imgSelect: ImageView = layoutMusic.findViewById(R.id.imgRingtoneSelect)
        internal val imgDownload: ImageView = layoutMusic.findViewById(R.id.imgRingtoneDownload)
    }
}
