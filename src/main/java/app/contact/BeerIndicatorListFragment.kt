package app.contact
import androidx.fragment.app.Fragment
class BeerIndicatorListFragment : Fragment() { companion object { fun createFragment() = BeerIndicatorListFragment() } }
