/*
 * The notification permission's state: not set yet, granted or denied.
 */
package dev.garroren.florisboard.app.setup

enum class NotificationPermissionState {
    NOT_SET,
    GRANTED,
    DENIED,
}
