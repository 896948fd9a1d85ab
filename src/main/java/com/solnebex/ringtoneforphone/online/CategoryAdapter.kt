/*
 * Shows one row per category with its name and reports taps back by position. mListener is
 * lateinit, so setListener must be called before any row can be tapped; CategoryActivity does this
 * right after building each adapter. The row count and each row's text come from listCategory, so
 * the list the caller keeps must be the same one given here for positions to match.
 */
package com.solnebex.ringtoneforphone.online

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solnebex.Categorys
import com.solnebex.ringtoneforphone.R

class CategoryAdapter(private var mContext: Context, internal var listCategory: List<Categorys>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    lateinit var mListener: OnclickItemCategory

    var listColor: ArrayList<String> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.item_topic2019, parent, false)
        // This first set of params is replaced a few lines below, so the 20 and 15 pixel margins
        // are what take effect.
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(20, 15, 20, 15)
        view.layoutParams = layoutParams

        // Seven colour strings are appended each time a holder is created.
        listColor.add("#33FF0279")
        listColor.add("#4DFF00ea")
        listColor.add("#669101f6")
        listColor.add("#80090025")
        listColor.add("#6601008e")
        listColor.add("#661b0e72")
        listColor.add("#6606056c")
        return TopicHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TopicHolder).tvTopic.text = listCategory[position].name

        holder.tvTopic.setOnClickListener {
            // The position is captured at bind time and is the index the listener uses to look up
            // the category in its own list.
            mListener.onClickItem(position)
        }
    }

    fun setListener(mListener: OnclickItemCategory) {
        this.mListener = mListener
    }

    override fun getItemCount(): Int {
        return listCategory.size
    }

    /**
     * Looks up both views once, when the holder is created, so rebinding only sets text and the
     * click listener.
     */
    class TopicHolder(layoutTopic: View) : RecyclerView.ViewHolder(layoutTopic) {
        internal val tvTopic: TextView = layoutTopic.findViewById(R.id.tvTopic)
        internal val lnTopic: LinearLayout = layoutTopic.findViewById(R.id.lnTopic)


    }

    interface OnclickItemCategory {
        fun onClickItem(position: Int)
    }
}
