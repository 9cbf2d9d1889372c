package app.glide.util

/**
 * The outcome of updating the user's avatar with a newly cropped picture. The update itself is
 * not rebuilt (it needs the sign-in server), so no caller reads a member of it yet.
 */
class AvatarUpdateResult
