package saveme

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * Copies the fields marked with [Save] of an owner (and of its superclasses) into a Bundle and
 * back, keyed by declaring class and field name. Values that are neither Parcelable nor
 * Serializable are skipped.
 */
class SaveMeInner {

    fun save(owner: Any, bundle: Bundle) {
        for (field in savedFields(owner.javaClass)) {
            val key = keyOf(field)
            when (val value = field.get(owner)) {
                null -> bundle.remove(key)
                is Parcelable -> bundle.putParcelable(key, value)
                is Serializable -> bundle.putSerializable(key, value)
            }
        }
    }

    fun restore(owner: Any, bundle: Bundle) {
        for (field in savedFields(owner.javaClass)) {
            val key = keyOf(field)
            if (!bundle.containsKey(key)) continue
            val value = bundle.get(key)
            // A primitive field cannot take null; a stored null leaves it as it is.
            if (value == null && field.type.isPrimitive) continue
            field.set(owner, value)
        }
    }

    private fun keyOf(field: Field) = "saveme:" + field.declaringClass.name + "#" + field.name

    private fun savedFields(type: Class<*>): List<Field> {
        val fields = ArrayList<Field>()
        var c: Class<*>? = type
        while (c != null && c != Any::class.java) {
            for (f in c.declaredFields) {
                if (f.isAnnotationPresent(Save::class.java) && !Modifier.isStatic(f.modifiers)) {
                    f.isAccessible = true
                    fields.add(f)
                }
            }
            c = c.superclass
        }
        return fields
    }
}
