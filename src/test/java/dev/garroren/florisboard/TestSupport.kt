package dev.garroren.florisboard

import android.app.Activity
import android.graphics.PixelFormat
import android.os.Bundle
import android.os.Looper
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethod
import android.widget.EditText
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The client app's part: one text field the keyboard types into. */
class HostActivity : Activity() {
    lateinit var editText: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        editText = EditText(this)
        setContentView(editText)
        editText.requestFocus()
    }
}

class Keyboard(val host: HostActivity, val service: FlorisImeService) {
    val text: String get() = host.editText.text.toString()
}

private val startedKeyboards = mutableListOf<() -> Unit>()

/** Closes what [startKeyboard] started, so no window of one test is left for the next. */
fun stopKeyboards() {
    startedKeyboards.forEach { it() }
    startedKeyboards.clear()
    idleMain()
}

/** Starts the keyboard service as the system does, with its input view shown and bound to the host's text field. */
fun startKeyboard(): Keyboard {
    val hostController = Robolectric.buildActivity(HostActivity::class.java).setup()
    val host = hostController.get()
    val serviceController = Robolectric.buildService(FlorisImeService::class.java).create()
    val service = serviceController.get()
    val view = service.onCreateInputView()
    val windowManager = service.getSystemService(WindowManager::class.java)!!
    startedKeyboards.add {
        windowManager.removeView(view)
        serviceController.destroy()
        hostController.close()
    }
    windowManager.addView(
        view,
        WindowManager.LayoutParams(1080, 1400, WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.OPAQUE),
    )
    val editorInfo = EditorInfo()
    val inputConnection = host.editText.onCreateInputConnection(editorInfo)
    (service.onCreateInputMethodInterface() as InputMethod).startInput(inputConnection, editorInfo)
    idleMain()
    return Keyboard(host, service)
}

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Runs [block] on a worker thread, as Room wants for its queries, and returns its result. */
fun <T> offMain(block: () -> T): T = java.util.concurrent.Executors.newSingleThreadExecutor().let { executor ->
    try {
        executor.submit(block).get()
    } finally {
        executor.shutdown()
    }
}

/** Idles the main looper until [condition] holds, for work that finishes on other threads. */
fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        idleMain()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "Condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}
