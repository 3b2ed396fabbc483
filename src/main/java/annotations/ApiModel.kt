package annotations

/**
 * Marks a class of the SDK's public data model: a value type that the SDK hands to and takes from
 * its callers, and that converts to and from JSON (toJson and a Map constructor).
 */
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class ApiModel
