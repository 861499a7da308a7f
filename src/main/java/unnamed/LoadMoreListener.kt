/*
 * Short name for the adapter library's load-more listener interface; it adds no new type.
 */
package unnamed

typealias LoadMoreListener = com.chad.library.adapter.base.listener.OnLoadMoreListener
