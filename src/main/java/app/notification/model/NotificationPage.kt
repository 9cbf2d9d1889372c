/*
 * Holds one page of notifications with its start and end times, its data source and a nullable
 * list.
 */
package app.notification.model

import com.ai.fly.base.wup.VF.Notification
import com.dralavo.arch.repository.DataFrom

class NotificationPage(
    var startTime: Long,
    var endTime: Long,
    var dataFrom: DataFrom?,
    var notifications: ArrayList<Notification>?
)
