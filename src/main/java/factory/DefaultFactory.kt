package factory

/**
 * Marks the factory function that builds an [annotations.ApiModel] class with its default values.
 */
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION)
annotation class DefaultFactory
