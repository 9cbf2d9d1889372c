/*
 * Pairs a layer with an operation code, using value equality and hashing over both fields, so two
 * records for the same layer and code compare equal.
 */
package app.layer

class LayerOpRecord(val baseLayer: Layer, val operate: Int) {

    class OpRecordHolder

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LayerOpRecord) return false

        if (baseLayer != other.baseLayer) return false
        return operate == other.operate
    }

    override fun hashCode(): Int {
        var result = baseLayer.hashCode()
        result = 31 * result + operate
        return result
    }

    override fun toString(): String {
        return "LayerOpRecord(baseLayer=$baseLayer, operate=$operate)"
    }
}
