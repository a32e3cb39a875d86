// Stand-in for splitties-toast (package splitties.toast), which is not served: the one form the app calls.
package splitties.toast

import android.widget.Toast
import androidx.fragment.app.Fragment

/** Shows msg in a short Toast over the fragment's context. */
fun Fragment.toast(msg: CharSequence) {
    Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
}
