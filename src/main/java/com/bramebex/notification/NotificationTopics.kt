/*
 * Has no members; the private constructor blocks instances.
 */
package com.bramebex.notification

class NotificationTopics private constructor()
{
    companion object
}
