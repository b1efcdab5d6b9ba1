// Stand-in for the banner slider library (ss.com.bannerslider), which no registry here serves.
// It holds the banner images it is handed and shows one at a time (its address and place);
// a tap moves to the next one. It loads no pictures.
package ss.com.bannerslider

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

class Slider(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    val images = ArrayList<String>()
    private var current = 0

    init {
        gravity = Gravity.CENTER
        setBackgroundColor(0xFFFCE4EC.toInt())
        setOnClickListener { show(current + 1) }
    }

    fun setImages(urls: List<String>) {
        images.clear()
        images.addAll(urls)
        show(0)
    }

    private fun show(index: Int) {
        current = if (images.isEmpty()) 0 else index % images.size
        text = if (images.isEmpty()) "" else "${current + 1}/${images.size} ${images[current]}"
    }
}
