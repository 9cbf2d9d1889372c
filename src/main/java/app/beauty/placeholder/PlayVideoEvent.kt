/*
 * Carries a mutable resource id. Equality, hash and string form depend on resId alone, and equals
 * needs the exact same runtime class.
 */
package app.beauty.placeholder

class PlayVideoEvent {

    var resId: Long = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PlayVideoEvent

        if (resId != other.resId) return false

        return true
    }

    override fun hashCode(): Int {
        return resId.hashCode()
    }

    override fun toString(): String {
        return "PlayVideoEvent(resId=$resId)"
    }

}
