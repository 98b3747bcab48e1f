/*
 * Lets any holder fire a bare signal that collectors of events receive as Unit.
 */
package app.contact

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class SignalViewModel : ViewModel() {

    /**
     * With no replay or buffer, a signal sent while nothing collects is lost.
     */
    private val channel = MutableSharedFlow<Unit>()

    val events: MutableSharedFlow<Unit>
        get() = channel

    fun sendSignal(): Job = viewModelScope.launch { events.emit(Unit) }
}
