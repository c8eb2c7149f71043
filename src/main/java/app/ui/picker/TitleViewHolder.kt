/*
 * Holds a row's md_title TextView, looked up once when the holder is created.
 */
package app.ui.picker

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tordevia.swiss.securium.R

class TitleViewHolder(v:View):RecyclerView.ViewHolder(v){
    var titleView: TextView = v.findViewById(R.id.md_title)!!
}
