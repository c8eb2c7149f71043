/*
 * Lists strings in item_users rows. Each row shows the item, then a dimmed, smaller second line
 * from l_2.g(item). The adapter itself is the click listener for every row. It records the bound
 * position in the row's tag and, on click, passes that position and its item to the callback. The
 * callback's Boolean result is ignored.
 */
package app.ui.picker

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tordevia.swiss.securium.R
import m.a0.l_2

class EmailListAdapter(private val context: Context, private val items:List<String>,val callback:(position:Int,item:String)->Boolean) :
    RecyclerView.Adapter<TitleViewHolder>(),View.OnClickListener
{

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitleViewHolder {
        val inflater:LayoutInflater= LayoutInflater.from(context);
        val view=inflater.inflate(R.layout.item_users,parent,false);
        return TitleViewHolder(view)
    }

    override fun onBindViewHolder(holder: TitleViewHolder, position: Int) {
        val item=items[position];
        holder.also {
            // second line shows the name derived from the item, dimmed and smaller
            val name=l_2.g(item);
            val sp = SpannableStringBuilder().append(item).append("\n").append(name);
            sp.setSpan( ForegroundColorSpan(ContextCompat.getColor(context,R.color.libmenu)),item.length+1,sp.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
            // Shrinks the second line to 80% of the normal text size.
            sp.setSpan(RelativeSizeSpan(0.8F),item.length+1,sp.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
            it.titleView.setText(sp);
            // The tag is set on every bind because recycled holders otherwise keep the position of
            // an earlier row.
            it.itemView.tag=position
            it.itemView.setOnClickListener(this)
        }
    }
    override fun getItemCount(): Int {
        return items.size
    }
    override fun onClick(v: View?) {
        if(v!=null) {
            // The cast relies on onBindViewHolder having stored an Int tag on this row.
            val position=v.tag as Int
            callback(position,items[position])
        }
    }
}
