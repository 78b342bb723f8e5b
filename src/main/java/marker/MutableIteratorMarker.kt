package marker

import kotlin.jvm.internal.markers.KMappedMarker

/**
 * Marks a type that Kotlin maps onto a Java mutable iterator.
 */
interface MutableIteratorMarker : KMappedMarker
