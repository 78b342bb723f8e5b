package function

/**
 * A function of no arguments whose result is produced by compute.
 */
interface ResultSupplier<R> : Function<R> {
    fun compute(): R
}
