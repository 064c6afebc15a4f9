/*
 * Runs the keyboard as an InputMethodService that is also its own lifecycle, ViewModel store and
 * saved-state owner, because Compose content looks these up on the view tree and a service
 * supplies none. onCreate restores saved state, moves the lifecycle to RESUMED and starts the NLP
 * manager. onCreateInputView puts the owners on the window's decor view and on a new ComposeView.
 * The editor callbacks hand the input connection, editor info and selection changes to the shared
 * EditorInstance, and onDestroy tears down the lifecycle and ViewModels before the service itself.
 */
package dev.garroren.florisboard

import android.inputmethodservice.InputMethodService
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import dev.garroren.florisboard.ime.window.ComposableSingletons_ImeRootViewKt

/** The keyboard: an input method whose input view is the Compose keyboard window. */
class FlorisImeService : InputMethodService(), LifecycleOwner, ViewModelStoreOwner, SavedStateRegistryOwner {
    private val lifecycleRegistry = LifecycleRegistry(this)
    private val savedStateRegistryController = SavedStateRegistryController.create(this)
    private val editorInstance by editorInstance()
    private val nlpManager by nlpManager()

    override val lifecycle: Lifecycle get() = lifecycleRegistry
    override val viewModelStore = ViewModelStore()
    override val savedStateRegistry: SavedStateRegistry get() = savedStateRegistryController.savedStateRegistry

    override fun onCreate() {
        super.onCreate()
        // Restoring with null carries no saved state over; this must happen while the lifecycle is
        // still INITIALIZED, so before the ON_RESUME below.
        savedStateRegistryController.performRestore(null)
        // One ON_RESUME moves the registry from INITIALIZED to RESUMED, sending ON_CREATE and
        // ON_START to observers on the way; nothing here moves it back until onDestroy, so it
        // stays resumed while the keyboard is hidden.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        nlpManager.start()
    }

    override fun onCreateInputView(): View {
        // The decor view gets the owners too, because view-tree lookups walk up through parents
        // and the ComposeView sits inside this window.
        window.window?.decorView?.let { installViewTreeOwners(it) }
        return ComposeView(this).also {
            installViewTreeOwners(it)
            it.setContent(ComposableSingletons_ImeRootViewKt.themedImeRootWindowContent)
        }
    }

    private fun installViewTreeOwners(view: View) {
        view.setViewTreeLifecycleOwner(this)
        view.setViewTreeViewModelStoreOwner(this)
        view.setViewTreeSavedStateRegistryOwner(this)
    }

    override fun onStartInput(attribute: EditorInfo?, restarting: Boolean) {
        super.onStartInput(attribute, restarting)
        // This and onStartInputView both pass the current connection and editor info, so
        // startInput runs twice when a field starts with the input view shown; the info may be
        // null.
        editorInstance.startInput(currentInputConnection, attribute)
    }

    override fun onStartInputView(info: EditorInfo?, restarting: Boolean) {
        super.onStartInputView(info, restarting)
        editorInstance.startInput(currentInputConnection, info)
    }

    override fun onUpdateSelection(oldSelStart: Int, oldSelEnd: Int, newSelStart: Int, newSelEnd: Int, candidatesStart: Int, candidatesEnd: Int) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd)
        // Only refresh is called; the old and new selection positions are not passed on.
        editorInstance.refresh()
    }

    override fun onFinishInput() {
        super.onFinishInput()
        editorInstance.finishInput()
    }

    override fun onDestroy() {
        // The lifecycle reaches DESTROYED and the ViewModels are cleared before super.onDestroy,
        // while the service is still intact.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        viewModelStore.clear()
        super.onDestroy()
    }
}
