/*
 * Short name for the adapter library's item child click listener; it adds no new type.
 */
package unnamed

typealias OnItemChildClickListener = com.chad.library.adapter.base.listener.OnItemChildClickListener
