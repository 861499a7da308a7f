/*
 * A LinearLayoutManager with nothing added, vertical by default.
 */
package com.jingling.common.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class XLinearLayoutManager(context: Context?) : LinearLayoutManager(context)
