package marker

/**
 * List iterators carry the iterator marker, so they count as mapped too.
 */
interface MutableListIteratorMarker : MutableIteratorMarker
