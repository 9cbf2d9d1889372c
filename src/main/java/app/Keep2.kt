package app

/** Marks a class the shrinker must keep with its name and members, e.g. one reached by reflection. */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class Keep2
