/*
 * Function type declaring six parameter type slots and a result, with no members of its own.
 */
package unnamed

interface SixParamFunction<P1, P2, P3, P4, P5, P6, R> : Function<R>
