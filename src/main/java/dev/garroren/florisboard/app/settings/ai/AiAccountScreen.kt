/*
 * Renders the AI account settings screen. It reads login state and the model list from the AI
 * manager's flows and sends actions back through the manager. When logged in, it fetches models
 * once and shows them as a radio group. When logged out, it shows email, password and name fields
 * with log in and register buttons, whose callbacks set a status message. The ghost text switch
 * and the message line appear in both states, and the switch writes straight to the credential
 * store.
 */
package dev.garroren.florisboard.app.settings.ai

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import dev.garroren.florisboard.aiManager
import dev.garroren.florisboard.lib.compose.FlorisScreen

/** Sign up, log in and out, choose the model and switch ghost text. */
@Composable
fun AiAccountScreen() = FlorisScreen {
    title = "AI account"
    content {
        // Only the credential store is touched directly here. Login, logout, model choice and
        // model fetching all go through the manager.
        val aiManager by LocalContext.current.aiManager()
        val store = aiManager.credentialStore
        val isLoggedIn by aiManager.isLoggedInState.collectAsState()
        val models by aiManager.availableModels.collectAsState()
        // Form fields live only in composition memory. They are not written anywhere and reset
        // when the screen leaves composition.
        var email by remember { mutableStateOf("") }
        var password by remember { mutableStateOf("") }
        var name by remember { mutableStateOf("") }
        // Null means no status line. Each button callback below overwrites it with the latest
        // success or error text.
        var message by remember { mutableStateOf<String?>(null) }
        // Seeded from the store once. A change to the stored model made elsewhere does not reach
        // this state while it stays remembered.
        var model by remember { mutableStateOf(store.aiModel) }
        var ghostText by remember { mutableStateOf(store.ghostTextEnabled) }
        val fieldModifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)
        if (isLoggedIn) {
            // Keyed on Unit, so the fetch runs once each time the logged-in branch enters
            // composition, for example again after logging out and back in.
            LaunchedEffect(Unit) { aiManager.fetchModels() }
            // Falls back to the email when the stored name is empty or whitespace only.
            Text("Logged in as ${store.userName.ifBlank { store.userEmail }}", fieldModifier)
            OutlinedButton(onClick = { aiManager.logout(); message = "Logged out" }, modifier = fieldModifier) { Text("Log out") }
            Text("Model", fieldModifier, style = MaterialTheme.typography.titleSmall)
            for (id in models) {
                // The whole row handles the click, so a tap anywhere in it sets the model in the
                // manager and moves the local selection.
                Row(
                    fieldModifier.clickable { aiManager.setModel(id); model = id },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // With a null onClick the radio only displays state. Its selection follows the
                    // local model value, not the manager.
                    RadioButton(selected = id == model, onClick = null)
                    Text(id, Modifier.padding(start = 8.dp))
                }
            }
        } else {
            OutlinedTextField(email, { email = it }, fieldModifier, label = { Text("Email") }, singleLine = true)
            OutlinedTextField(
                password, { password = it }, fieldModifier, label = { Text("Password") }, singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
            )
            OutlinedTextField(name, { name = it }, fieldModifier, label = { Text("Name (to register)") }, singleLine = true)
            Row(fieldModifier, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The fields are passed as typed, with no checks here.
                Button(onClick = {
                    aiManager.login(email, password, { message = "Logged in" }, { message = it })
                }) { Text("Log in") }
                OutlinedButton(onClick = {
                    aiManager.register(name, email, password, { message = it }, { message = it })
                }) { Text("Register") }
            }
        }
        Row(fieldModifier, verticalAlignment = Alignment.CenterVertically) {
            Text("Ghost text", Modifier.weight(1f))
            // Each toggle updates local state and writes the store at once, without going through
            // the manager.
            Switch(ghostText, { ghostText = it; store.ghostTextEnabled = it })
        }
        // Shown after both branches, so a message such as "Logged out" stays visible after the
        // form swaps.
        message?.let { Text(it, fieldModifier, color = MaterialTheme.colorScheme.primary) }
    }
}
