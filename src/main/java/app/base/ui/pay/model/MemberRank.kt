package app.base.ui.pay.model

/**
 * Membership rank as kept in the user profile's iRank: 0 for a normal user, 1 for a PRO member.
 */
enum class MemberRank(private val rank: Int) {
    NORMAL(0),
    PRO(1);

    fun value(): Int = rank
}
