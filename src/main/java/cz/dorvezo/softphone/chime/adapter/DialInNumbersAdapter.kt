package cz.dorvezo.softphone.chime.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import cz.dorvezo.gui.softphone.R

/** The meeting room's dial-in numbers; when callable, a tap on one opens the dialer with it. */
class DialInNumbersAdapter(context: Context, private val callable: Boolean) : ChimeBaseAdapter<String>(context) {

    override fun createBinding(parent: ViewGroup): ViewBinding {
        val numberView = TextView(context).apply { setTextColor(context.getColor(R.color.white_color)) }
        return ViewBinding { numberView }
    }

    override fun bind(binding: ViewBinding, position: Int) {
        val number = items[position]
        (binding.root as TextView).text = number
        if (callable) {
            binding.root.setOnClickListener {
                context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }
}
