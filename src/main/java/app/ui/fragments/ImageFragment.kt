/*
 * Displays one remote image under a toolbar. newInstance stores the title and url in the
 * fragment's arguments bundle. onCreateView inflates image_viewer, and onViewCreated reads both
 * values back to set the toolbar title and hand the url to Picasso. Keeping them in arguments lets
 * them come back when the framework recreates the fragment.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.tordevia.swiss.securium.R
import com.squareup.picasso.Picasso as s_2

class ImageFragment : BaseToolbarFragment() {
    companion object Factory{
        fun newInstance(title: String, url: String): ImageFragment {
            val fragment = ImageFragment()
            val args = Bundle()
            args.putString("title", title)
            args.putString("url", url)
            fragment.arguments = args
            return fragment
        }

    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.image_viewer, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val view = view
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        // The toolbar calls use ?. so a layout without a toolbar still shows the image.
        toolbar?.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar?.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                closeFragment(notify = false, pop = false)
            }

        })
        toolbar?.title = arguments?.getString("title")
        val pic = view.findViewById<ImageView>(R.id.imageViewer)
        // This requires arguments that were set, as newInstance does; otherwise the !! throws. The
        // null callback means no success or failure is reported.
        s_2.with(requireContext())
            .load(arguments!!.getString("url"))
            .into(pic,null);
    }
}
