/*
 * Implements PushBaseConfig while declaring no members of its own.
 */
package app.reserved

import push.config.PushBaseConfig

class EmptyPushConfig : PushBaseConfig {
}
