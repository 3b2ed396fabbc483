package io.gallero.sdk.exceptions.base

/**
 * Subclasses supply both names, and the message points to the io.gallero module artifact to add.
 */
abstract class GradleDependencyException(dependencyName: String, moduleName: String) : RuntimeException(
    "Can't get $dependencyName. Please, check that you added the dependency on io.gallero:$moduleName:VERSION into build.gradle file of the project"
)
