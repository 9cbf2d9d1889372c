package app.event

import com.ai.fly.base.wup.VF.UserProfile

/**
 * Posted on the EventBus when a user has signed in (or the profile after sign-up is saved).
 */
class LoginEvent(val userProfile: UserProfile?)
