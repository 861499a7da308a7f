/*
 * Sets up calendar reminders once calendar permission is held, and shows CalendarHint when a step
 * ends without them. requestCalendarPermission either asks for WRITE_CALENDAR and READ_CALENDAR
 * or, when permission is already granted, reads CalendarReminderUtils.hasAlarm on the io
 * scheduler. With no alarm it adds events: save mode writes a week of morning and evening
 * reminders, and the other mode writes a single reminder for today. Each stage does its calendar
 * work on Schedulers.io() and handles the emitted Boolean on the main thread, ending in an
 * EventBus SaveResultEvent or the hint. The isSaveMode field carries the mode from
 * requestCalendarPermission to checkPermissionAsync.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.util.Calendar

/**
 * Holds only isSaveMode; the companion functions need no instance, and onRequestPermissionsResult
 * creates a fresh one for each call.
 */
class CalendarPermissionManager {
    
    companion object {
        /**
         * 处理权限请求结果
         */
        fun onRequestPermissionsResult(
            activity: Activity?,
            fragment: Fragment?,
            grantResults: IntArray
        ) {
            // Only the first result is read, so the outcome follows the first permission in the
            // request; an empty array counts as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限已授予，检查是否需要设置日历
                Observable.create<Boolean> { emitter ->
                    if (!CalendarReminderUtils.hasAlarm(activity)) {
                        // With permission now granted, this new save-mode manager skips the
                        // request branch and goes straight to the week-long setup, which later
                        // reports its own hint or SaveResultEvent(true).
                        CalendarPermissionManager().requestCalendarPermission(
                            AppConstants.CalendarKeys.requestCode(),
                            activity!!,
                            fragment,
                            true
                        )
                        // true means setup was started, so no hint is shown here; false means an
                        // alarm already exists and leads to CalendarHint on the main thread.
                        emitter.onNext(true)
                    } else {
                        emitter.onNext(false)
                    }
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { isSet ->
                        if (!isSet) {
                            CalendarHint.show(activity)
                        }
                    }
            } else {
                // 权限被拒绝
                PreferenceStore.putBoolean(AppConstants.CalendarKeys.permissionKey(), false)
                // The flag under permissionKey is stored as false first, then the same hint as on
                // the alarm-present path is shown.
                CalendarHint.show(activity)
            }
        }
        
        /**
         * 判断两条日历提醒是否都未设置
         */
        fun shouldRemind(mContext: Context): Boolean {
            // True only when hasCalendarEvent reports neither title; these are the two titles that
            // prepareReminders writes.
            return !CalendarReminderUtils.hasCalendarEvent(
                mContext.applicationContext,
                "【闲来消一消】🧧可以登录提现啦~最高5元，看你能提多少"
            ) && !CalendarReminderUtils.hasCalendarEvent(
                mContext.applicationContext,
                "【闲来消一消】⚠️紧急提醒，您有现金未提现，将在24小时失效！"
            )
        }

        /**
         * @param year     年
         * @param month    月
         * @param day      日
         * @param hour     时
         * @param minute   分
         * @return 时间戳
         */
        fun toMillis(year: Int, month: Int, day: Int, hour: Int, minute: Int): Long {
            // month is zero-based, as Calendar.MONTH expects, so toMillis(y, 0, 5, 9, 30) is
            // 9:30:00.000 on day 5 of the first month, in the default time zone; seconds and
            // milliseconds are zeroed so equal inputs give equal values.
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DAY_OF_MONTH, day)
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar.timeInMillis
        }
    }

    /**
     * Written by requestCalendarPermission before any async work starts, then read by
     * checkPermissionAsync on the io thread to choose between the week-long setup and the
     * single-reminder setup.
     */
    private var isSaveMode = false

    /**
     * 请求日历权限
     * @param requestCode 请求码
     * @param mContext 上下文
     * @param fragment Fragment（可选）
     * @param isSaveMode 是否是保存模式
     */
    fun requestCalendarPermission(
        requestCode: Int,
        mContext: Activity,
        fragment: Fragment?,
        isSaveMode: Boolean
    ) {
        this.isSaveMode = isSaveMode

        // 检查是否已有权限
        val checkResult = try {
            ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.WRITE_CALENDAR
            )
        } catch (e: RuntimeException) {
            // A RuntimeException from the check is printed, and the call ends without requesting
            // or scheduling anything.
            e.printStackTrace()
            return
        }

        // Both permissions are requested with the caller's requestCode; the system delivers the
        // answer to the fragment or activity, not to this object, so this branch does nothing
        // more.
        if (checkResult != PackageManager.PERMISSION_GRANTED) {
            // 请求权限
            if (fragment != null) {
                fragment.requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_CALENDAR,
                        Manifest.permission.READ_CALENDAR
                    ),
                    requestCode
                )
            } else {
                ActivityCompat.requestPermissions(
                    mContext,
                    arrayOf(
                        Manifest.permission.WRITE_CALENDAR,
                        Manifest.permission.READ_CALENDAR
                    ),
                    requestCode
                )
            }
        } else {
            // 已有权限，检查是否需要设置日历
            Observable.create<Boolean> { emitter ->
                checkPermissionAsync(mContext, emitter)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { isSet ->
                    onPermissionResult(mContext, isSet)
                }
        }
    }

    /**
     * 异步检查权限
     */
    private fun checkPermissionAsync(mContext: Activity, e: ObservableEmitter<Boolean>) {
        // Runs on the io scheduler; an existing alarm skips all setup and emits false, so
        // onPermissionResult shows the hint.
        val hasAlarm = CalendarReminderUtils.hasAlarm(mContext)
        // Both modes behave the same way: without an alarm they start a further async chain and
        // emit true at once, before that chain finishes, so its success or failure is reported
        // separately by onRemindersReady or onReminderChecked.
        if (isSaveMode) {
            if (!hasAlarm) {
                scheduleReminders(mContext)
                // 添加日历闹钟
                e.onNext(true) // 已设置，不需要前往设置
            } else {
                e.onNext(false) // 需要前往设置
            }
        } else {
            if (!hasAlarm) {
                // 没有设置日历，执行设置操作
                scheduleReminder(mContext)
                e.onNext(true) // 已设置，不需要前往设置
            } else {
                e.onNext(false) // 需要前往设置
            }
        }
    }

    /**
     * 处理权限检查结果
     */
    private fun onPermissionResult(mContext: Activity, isHasSet: Boolean) {
        // false means an alarm already existed; true needs nothing here because the scheduling
        // chain reports its own result.
        if (!isHasSet) {
            CalendarHint.show(mContext)
        }
    }

    /**
     * 检查日历提醒
     */
    private fun scheduleReminder(context: Context?) {
        // A null context schedules nothing and reports nothing.
        if (context == null) {
            return
        }
        // checkReminder runs on io and its Boolean reaches onReminderChecked on the main thread.
        Observable.create<Boolean> { e ->
            checkReminder(context, e)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { hasSet ->
                onReminderChecked(context, hasSet)
            }
    }

    /**
     * 检查日历提醒
     */
    private fun checkReminder(context: Context, e: ObservableEmitter<Boolean>) {
        // Today's 9:30 reminder is added before the check, which emits true once its alarm is
        // there and the event is found.
        val today = Calendar.getInstance()
        // The month comes from Calendar.MONTH, already zero-based, so it goes to toMillis
        // unchanged, unlike prepareReminders, which subtracts 1 from the parsed text.
        CalendarReminderUtils.addCalendarEvent(
            context,
            "【闲来消一消】🧧可以登录提现啦~最高5元，看你能提多少",
            "您有金额未提现，将在24时失效！赶快点击链接进入App提现 https://app.example/index.html",
            toMillis(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 9, 30),
            0
        )

        // A missing alarm or a missing event yields false, which makes onReminderChecked show the
        // hint.
        e.onNext(
            CalendarReminderUtils.hasAlarm(context.applicationContext) &&
                    CalendarReminderUtils.hasCalendarEvent(
                        context.applicationContext,
                        "【闲来消一消】🧧可以登录提现啦~最高5元，看你能提多少"
                    )
        )
    }

    /**
     * 处理日历检查结果
     */
    private fun onReminderChecked(context: Context, hasSet: Boolean) {
        // 使用EventBus通知结果
        if (hasSet) {
            // false marks the single-reminder path; onRemindersReady posts true for the week-long
            // path.
            EventBus.getDefault().post(SaveResultEvent(false))
        } else {
            CalendarHint.show(context)
        }
    }

    /**
     * 添加日历闹钟（保存模式）
     */
    private fun scheduleReminders(context: Context) {
        Observable.create<Boolean> { e ->
            prepareReminders(context, e)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { isSet ->
                onRemindersReady(context, isSet)
            }
    }

    /**
     * 准备日历提醒
     */
    private fun prepareReminders(mContext: Context, e: ObservableEmitter<Boolean>) {
        val loginTitle = "【闲来消一消】🧧可以登录提现啦~最高5元，看你能提多少"
        val urgentTitle = "【闲来消一消】⚠️紧急提醒，您有现金未提现，将在24小时失效！"
        val content = "您有金额未提现，将在24时失效！赶快点击链接进入App提现 https://app.example/index.html"
        
        // Both deletions come before any add, so they cannot remove the events this call writes.
        CalendarReminderUtils.deleteCalendarEvent(mContext, loginTitle)
        CalendarReminderUtils.deleteCalendarEvent(mContext, urgentTitle)

        // 获取当前时间
        val currentTimeMillis = System.currentTimeMillis()
        // The yyyyMMdd text read as an integer lets baseDate + i step the day part, e.g. day 28
        // plus 4 gives 32, which toMillis passes to a lenient default Calendar that rolls it into
        // the next month.
        val dateStr = DateFormatUtils.format(currentTimeMillis, "yyyyMMdd")
        val baseDate = dateStr.toInt()
        // Seven entries: today and the six following days, each as eight digits so that substring
        // can split them.
        val dates = Array(7) { "" }

        for (i in 0 until 7) {
            dates[i] = (baseDate + i).toString()
        }

        for (i in 0 until 7) {
            // Characters 0–3, 4–5 and 6–7 give year, month and day, and the month is lowered by 1
            // for Calendar, so "05" becomes 4; this makes fourteen adds in all, two per day.
            val dateString = dates[i]
            // 9:30和20:30
            val morningMillis = toMillis(
                dateString.substring(0, 4).toInt(),
                dateString.substring(4, 6).toInt() - 1,
                dateString.substring(6, 8).toInt(),
                9,
                30
            )
            val eveningMillis = toMillis(
                dateString.substring(0, 4).toInt(),
                dateString.substring(4, 6).toInt() - 1,
                dateString.substring(6, 8).toInt(),
                20,
                30
            )

            CalendarReminderUtils.addCalendarEvent(
                mContext,
                loginTitle,
                content,
                morningMillis,
                0
            )
            CalendarReminderUtils.addCalendarEvent(
                mContext,
                urgentTitle,
                content,
                eveningMillis,
                0
            )
        }

        // true only when checkCalendarEvent finds both reminders.
        val hasSet = CalendarReminderUtils.checkCalendarEvent(
            mContext.applicationContext,
            loginTitle,
            content
        ) &&
                CalendarReminderUtils.checkCalendarEvent(
                    mContext.applicationContext,
                    urgentTitle,
                    content
                )

        // Emitted on io; onRemindersReady then posts SaveResultEvent(true) or shows the hint.
        e.onNext(hasSet)
    }

    /**
     * 处理提醒设置结果
     */
    private fun onRemindersReady(mContext: Context, isSet: Boolean) {
        // 使用EventBus通知结果
        if (isSet) {
            EventBus.getDefault().post(SaveResultEvent(true))
        } else {
            CalendarHint.show(mContext)
        }
    }
}
