/*
 * Exposes chat template editing and observation to the UI. Each write launches the matching
 * repository call in viewModelScope, so the write returns at once and is cancelled with the
 * ViewModel. The observe methods hand back the repository's flows unchanged.
 */
package app.chat.dao

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import se.pelnoto.beer.app.chat.ChatTemplate
import kotlinx.coroutines.launch

class ChatViewModel(application: Application, private val chatRepository: ChatRepository) : AndroidViewModel(application) {

    fun removeTemplate(id: Int) {
        viewModelScope.launch {
            chatRepository.deleteTemplate(id)
        }
    }

    fun saveTemplate(template: ChatTemplate) {
        viewModelScope.launch {
            chatRepository.saveTemplate(template)
        }
    }

    /**
     * Goes through saveTemplates, which clears every stored template before writing the new list.
     */
    fun saveTemplates(templates: List<ChatTemplate>) {
        viewModelScope.launch {
            chatRepository.saveTemplates(templates)
        }
    }

    fun observeTemplates() = chatRepository.getTemplates()

    fun observeTemplate(id: Int) = chatRepository.getTemplate(id)


}
