/*
 * Runs a full-screen withdraw dialog that shows a grid of withdraw rules, a list of task rewards
 * and an optional limited-time task, all filled from the view model's withdrawPageData LiveData.
 * Each emission refills both adapters, keeps the chosen rule selected, and then updateWithdrawInfo
 * sets the balance, the payment channel and the limited-time card, and scrolls to a target task.
 * Grid taps, task taps and the confirm button all write viewModel.selectedRule, and payType
 * follows that rule. submitWithdraw turns the relevant tixian object into a WithdrawInfoBean
 * through a Gson round trip and passes it to the view model. One instance lives in the companion
 * object and is reused, so fields such as selectedIndex carry over between showings.
 */
package com.common.withdrawpage.game.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.withdraw.tixian.BaseWithdrawDialogFragment
import com.common.withdraw.tixian.WithdrawInfoBean
import com.common.withdrawpage.R
import com.common.withdrawpage.databinding.FragmentWithdrawBinding
import com.common.withdrawpage.game.adapter.WithdrawItemAdapter
import com.common.withdrawpage.game.adapter.WithdrawTaskItemAdapter
import com.common.withdrawpage.game.dialog.WithdrawRuleDialog
import com.common.withdrawpage.game.viewmodel.WithdrawViewModel
import com.jingling.common.decoration.GridSpacingItemNewDecoration
import com.jingling.common.widget.XLinearLayoutManager
import com.jingling.mvvm.ext.setup
import com.lxj.xpopup.XPopup
import unnamed.GsonUtils
import unnamed.ImageLoader
import unnamed.OnItemChildClickListener
import unnamed.canClick
import unnamed.dp2px
import unnamed.screenScale

class WithdrawFragment : BaseWithdrawDialogFragment<WithdrawViewModel, FragmentWithdrawBinding>() {

    /**
     * Index into withdrawAdapter.data for the highlighted rule; it survives data reloads and is
     * reset to 0 only when it falls outside the new list.
     */
    private var selectedIndex = 0
    private var fragmentManager: FragmentManager? = null

    // 懒加载 Adapter
    private val taskAdapter by lazy { WithdrawTaskItemAdapter() }
    private val withdrawAdapter by lazy { WithdrawItemAdapter() }

    /**
     * 1 selects WeChat and 2 selects Alipay, as updatePayTypeView maps them; it is recomputed
     * whenever the selected rule changes.
     */
    private var payType: Int = 2 // 默认支付宝

    //需要滚动定位到的提现项 id
    private var targetWithdrawId: String = ""

    companion object {
        /**
         * Held statically, so the same fragment and its field values are returned after a
         * dismissal.
         */
        private var instance: WithdrawFragment? = null
        private var fragmentTag = "WithdrawFragment"

        /**
         * Clears targetWithdrawId, so scrollToTargetItem does nothing on the next data update.
         */
        fun getInstance(): WithdrawFragment {
            if (null == instance) {
                instance = WithdrawFragment()
            }
            instance?.targetWithdrawId = ""
            return instance!!
        }

        /**
         * Stores withdrawId so the next data update scrolls to the task whose tixian.withdrawId
         * matches it.
         */
        @JvmStatic
        fun obtainInstance(withdrawId : String): WithdrawFragment {
            if (instance == null)
                instance = WithdrawFragment()
            instance?.targetWithdrawId = withdrawId
            return instance!!
        }
    }

    override fun getLayoutId() = R.layout.fragment_withdraw

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // 初始化Binding
        mDatabind.click = ClickHandler()
        // 初始化RecyclerView
        initWithdrawRecycler()
        initTaskRecycler()
        val layoutParams = mDatabind.limitLayout.layoutParams
        // The height scales with screenScale(); for example, a scale of 1.5 gives 1125 px.
        layoutParams.height =  (750 * screenScale()).toInt()
        mDatabind.limitLayout.layoutParams = layoutParams

    }

    override fun initData() {
        super.initData()
        // The same call runs again whenever a grid item or the limited-time countdown finishes.
        viewModel.startCountdown()

    }

    override fun observeLiveData() {
        super.observeLiveData()
        viewModel.withdrawPageData.observe(this) { data ->
            // 处理设置数据
            if (isDestroyedView()) {
                return@observe
            }
            data?.apply {
                Log.e("gaohua", "withdrawRules?.isNotEmpty():" + withdrawRules?.isNotEmpty())
                if (withdrawRules?.isNotEmpty() == true) {
                    // For example, if the previous selection was index 4 and only 3 rules arrive,
                    // the first rule becomes selected.
                    if (selectedIndex >= withdrawRules?.size!!) {
                        selectedIndex = 0
                    }
                    withdrawRules?.get(selectedIndex)?.select = true
                    viewModel.selectedRule = withdrawRules?.get(selectedIndex)
                    withdrawAdapter.setList(withdrawRules)
                } else {
                    // Clearing the backing list needs an explicit notify, because the adapter is
                    // not told about direct list changes.
                    withdrawAdapter.data.clear()
                    withdrawAdapter.notifyDataSetChanged()
                }

                if (jstxData?.list?.isNotEmpty() == true) {
                    taskAdapter.setList(jstxData?.list)
                } else {
                    taskAdapter.data.clear()
                    taskAdapter.notifyDataSetChanged()
                }
                // The limited-time card is shown only when the page data carries xsjlData.
                mDatabind.limitTimeTaskLayout.limitTimeContainer.visibility = if (xsjlData == null) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                // The task section is hidden when jstxData is null or its list is empty.
                if(jstxData != null){
                    mDatabind.taskInfo.taskInfoLayout.visibility = if(jstxData?.list?.isEmpty() == true){
                        View.GONE
                    }else{
                        View.VISIBLE
                    }
                }else{
                    mDatabind.taskInfo.taskInfoLayout.visibility = View.GONE
                }
                // 更新提现信息
                updateWithdrawInfo()
            }
        }

        // Every result emission submits with status 2, using whatever rule is selected at that
        // moment.
        viewModel.resultLiveData.observe(this) {
            submitWithdraw(2)
        }
    }

    private fun updateWithdrawInfo() {
        // Reads the latest LiveData value, so it can also run outside the observer.
        val data = viewModel.withdrawPageData.value
        mDatabind.moneyText.text = data?.money


        // "zhoubang" rules take the server's default_pay_type. Any other rule picks WeChat (1)
        // only when WeChat is bound and Alipay is explicitly false, so bindWx true with bindZfb
        // null still gives Alipay (2).
        if (viewModel.selectedRule?.tixian?.type == "zhoubang") {
            payType = viewModel.selectedRule?.default_pay_type!!
        } else {
            payType =
                if (viewModel.selectedRule?.tixian?.bindWx == true && viewModel.selectedRule?.tixian?.bindZfb == false) {
                    1
                } else {
                    2
                }
        }

        updatePayTypeView()

        if (null != data?.xsjlData) {
            val params = mDatabind.limitTimeTaskLayout.taskLayout.limitButton.layoutParams
            params.width = dp2px(context, 59f)
            params.height = dp2px(context, 23f)
            mDatabind.limitTimeTaskLayout.taskLayout.limitButton.layoutParams =
                params

            data.xsjlData?.apply {
                mDatabind.limitTimeTaskLayout.limitTitle.text = title
                mDatabind.limitTimeTaskLayout.taskLayout.descText.text = desc
                mDatabind.limitTimeTaskLayout.taskLayout.progressText.text =
                    "$userVideoNum/$totalVideoNum"
                // The countdown is shown only while djs is positive, and it restarts from djs on
                // each update.
                if (djs > 0) {
                    mDatabind.limitTimeTaskLayout.taskLayout.countdownView.visibility =
                        View.VISIBLE
                    mDatabind.limitTimeTaskLayout.taskLayout.countdownView.setTime(
                        djs, true
                    )
                } else {
                    mDatabind.limitTimeTaskLayout.taskLayout.countdownView.visibility =
                        View.GONE
                }
                // A total of 0 sets the progress to 0, avoiding a divide by zero; for example, 3
                // of 5 videos gives 60.
                if (totalVideoNum?.toInt() == 0){
                    mDatabind.limitTimeTaskLayout.taskLayout.progressBar.progress = 0
                }else{
                    mDatabind.limitTimeTaskLayout.taskLayout.progressBar.progress =
                        (userVideoNum!! * 100f / totalVideoNum!!).toInt()
                }
                ImageLoader.load(
                    context,
                    icon!!,
                    mDatabind.limitTimeTaskLayout.taskLayout.itemRedIv
                )
                //唯一需要关注是 canTx (true 为立即提现 false 为去完成)
                val btnColor = if (canTx == true) "#31C22E" else "#178AFF"
                mDatabind.limitTimeTaskLayout.taskLayout.limitButton.shapeDrawableBuilder
                    .solidColor(Color.parseColor(btnColor))
                    .strokeColor(Color.parseColor("#002261"))
                    .strokeWidth(dp2px(context, 1f))
                    .build()
                mDatabind.limitTimeTaskLayout.taskLayout.limitButton.text = if (canTx == true) "立即提现" else "去完成"
                // When the timer ends, the view model's countdown is started again.
                mDatabind.limitTimeTaskLayout.taskLayout.countdownView
                    .setOnTickFinishListener { viewModel.startCountdown() }
                // When canTx is true, the button submits through the limited-time path (status 1);
                // otherwise it opens an activity with code 20011.
                mDatabind.limitTimeTaskLayout.taskLayout.limitButton.setOnClickListener {
                    if (canTx == true) {
                        submitWithdraw(1)
                    } else {
                        viewModel.openActivity(requireActivity(), 20011)
                    }
                }
            }

        }
        //滑动到目标项
        scrollToTargetItem()
    }

    //单位 dp
    //task 高度 70
    //task 内部掐头去尾都是 35

    //滚动到目标位置
    private fun scrollToTargetItem() {
        if (!TextUtils.isEmpty(targetWithdrawId)) {
            //获取头部距离高度
            mDatabind.topLayout.post {
                val topLayoutHeight = mDatabind.topLayout.measuredHeight
                Log.e("gaohua", "topLayoutHeight:$topLayoutHeight")
                mDatabind.limitTimeTaskLayout.limitTimeContainer.post {
                    val centerLayoutHeight = mDatabind.limitTimeTaskLayout.limitTimeContainer.measuredHeight
                    Log.e("gaohua", "centerLayoutHeight:$centerLayoutHeight")
                    // The base offset is the header height plus the limited-time card height plus
                    // 20dp. Each task row adds 70dp and 35dp is added once, so position 2 scrolls
                    // a further 175dp.
                    val scrollY = (topLayoutHeight + centerLayoutHeight + dp2px(
                        context,
                        20f
                    ))
                    viewModel.withdrawPageData.value?.apply {
                        jstxData?.list?.indices?.forEach { position ->
                            if (jstxData?.list?.get(position)?.tixian?.withdrawId.toString() == targetWithdrawId) {
                                //单个 item 在顶部
                                val singleItemScrollY =
                                    position * dp2px(
                                        context,
                                        70f
                                    ) + dp2px(context, 35f)
                                Log.e("gaohua", "")
                                mDatabind.scrollView.scrollTo(0, scrollY + singleItemScrollY)
                                // Scrolling happens for the first matching task only; if no id
                                // matches, the scroll position is left as it is.
                                return@post
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A three-column grid with 13dp and 9dp spacing passed to the decoration.
     */
    private fun initWithdrawRecycler() = mDatabind.withdrawRecycler.run {
        setup(
            GridLayoutManager(this@WithdrawFragment.context, 3),
            withdrawAdapter,
            false
        )
        addItemDecoration(
            GridSpacingItemNewDecoration(
                3,
                dp2px(activity, 13f),
                dp2px(activity, 9f),
                false
            )
        )
        // 设置点击监听
        withdrawAdapter.setOnItemClickListener { _, _, position ->
            selectedIndex = position
            // A tap moves the selection flag to exactly one rule and applies the same pay-type
            // rule as updateWithdrawInfo, so the channel views follow the new rule.
            viewModel.selectedRule = withdrawAdapter.data[position]
            withdrawAdapter.data.forEachIndexed { index, rules ->
                rules.select = (selectedIndex == index)
            }
            withdrawAdapter.notifyDataSetChanged()


            if (viewModel.selectedRule?.tixian?.type == "zhoubang") {
                payType = viewModel.selectedRule?.default_pay_type!!
            } else {
                payType =
                    if (viewModel.selectedRule?.tixian?.bindWx == true && viewModel.selectedRule?.tixian?.bindZfb == false) {
                        1
                    } else {
                        2
                    }
            }

            updatePayTypeView()
        }
        // When any grid item's countdown expires, the view model countdown is restarted.
        withdrawAdapter.setOnCountdownFinishListener(object : WithdrawItemAdapter.OnCountdownFinishListener {
            override fun onCountdownFinish() {
                Log.e("gaohua", "倒计时结束---")
                viewModel.startCountdown()
            }
        })
    }

    private fun initTaskRecycler() = mDatabind.taskInfo.taskRecycler.run {
        setup(
            XLinearLayoutManager(this@WithdrawFragment.context),
            taskAdapter,
            false
        )
        // Only taps on action_tv reach the child-click listener below.
        taskAdapter.addChildClickViewIds(R.id.action_tv)
        taskAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                if (!canClick()) {
                    return
                }
                // The task item replaces selectedRule, so a later submitWithdraw uses this task.
                // Status 0 closes the dialog, status 1 submits with status 2, and any other status
                // only changes the selection.
                val selectedReward = taskAdapter.data[position]
                viewModel.selectedRule = selectedReward
                viewModel.selectTask(selectedReward)
                when (selectedReward.tx_status) {
                    0 -> {
                        //去完成
                        dismiss()
                    }

                    1 -> {
                        //立即提现
                        submitWithdraw(2)
                    }
                }
            }
        })
    }

    fun showRuleDialog(ruleStr: String) {
        activity?.apply {
            // Neither an outside touch nor the back key closes the rule dialog.
            XPopup.Builder(this).dismissOnTouchOutside(false).dismissOnBackPressed(false)
                .asCustom(
                    WithdrawRuleDialog(this, ruleStr)
                ).show()
        }
    }

    fun setPayType(i: Int) {
        payType = i
    }

    /**
     * Each channel view gets the selected background only when it matches payType. The button text
     * offers a withdrawal when that channel is bound and a binding prompt otherwise; a payType
     * other than 1 or 2 leaves the text unchanged.
     */
    fun updatePayTypeView() {
        mDatabind.alipayView.setBackgroundResource(if (payType == 2) R.mipmap.icon_withdraw_selected else R.mipmap.icon_withdraw_common)
        mDatabind.wechatView.setBackgroundResource(if (payType == 1) R.mipmap.icon_withdraw_selected else R.mipmap.icon_withdraw_common)

        if (payType == 1) {
            mDatabind.bindButton.text =
                if (viewModel.selectedRule?.tixian?.bindWx == true) "立即提现" else "立即绑定微信"
        } else if (payType == 2) {
            mDatabind.bindButton.text =
                if (viewModel.selectedRule?.tixian?.bindZfb == true) "立即提现" else "立即绑定支付宝"
        }
    }

    /**
     * Status 1 takes its tixian from the limited-time data, while statuses 0 and 2 take it from
     * selectedRule. The Gson round trip copies fields whose JSON names match into
     * WithdrawInfoBean, and the page-level values are then set on top.
     */
    private fun submitWithdraw(tx_status: Int) {
        val data = viewModel.withdrawPageData.value
        if (tx_status == 1) {
            data?.xsjlData?.apply xsjl@{
                tixian?.also {
                    val withdrawInfo = GsonUtils.toJson(it)
                    //准备数据
                    val withdraw = GsonUtils.fromJson(withdrawInfo, WithdrawInfoBean::class.java)
                        ?.apply {
                            user_money = data?.money?.toFloat()!!
                            isFirstAli = this@xsjl.isFirstAli!!
                            waiter_url = data?.waiter_url ?: ""
                            big_success_desc = data?.big_success_desc ?: ""
                            big_success_btn = data?.big_success_btn ?: ""
                        }
                    viewModel.submitWithdrawInfo(withdraw!!, tx_status)
                }
            }
        } else if (tx_status == 2 || tx_status == 0) {
            viewModel.selectedRule?.tixian?.also {
                val withdrawInfo = GsonUtils.toJson(it)
                //准备数据
                val withdraw = GsonUtils.fromJson(withdrawInfo, WithdrawInfoBean::class.java)
                    ?.apply {
                        // If money is absent, the balance falls back to 0 on this path.
                        user_money = data?.money?.toFloat() ?: 0f
                        jlspNum = viewModel.selectedRule?.jlspNum ?: 0
                        isBig = viewModel.selectedRule?.isBig ?: false
                        // Verification text is attached only for large withdrawals, and only the
                        // confirm button's status 0 carries the chosen channel as txType.
                        if (isBig) bigVerifyContent = data?.yzsm ?: ""
                        if (tx_status == 0) txType = payType
                        waiter_url = data?.waiter_url ?: ""
                        big_success_desc = data?.big_success_desc ?: ""
                        big_success_btn = data?.big_success_btn ?: ""
                    }
                Log.e("gaohua", "提现信息：" + GsonUtils.toJson(withdraw))
                viewModel.submitWithdrawInfo(withdraw!!, tx_status)
            }
        }
    }


    /**
     * Shows the companion's stored instance under fragmentTag, and returns without showing
     * anything when no manager is given.
     */
    fun showDialog(fragmentManager: FragmentManager?) {
        if (fragmentManager == null) return
        this.fragmentManager = fragmentManager
        instance?.show(fragmentManager, fragmentTag)
        dialog?.show()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    /**
     * Bound to the layout through mDatabind.click, which routes the layout's click handlers to
     * these methods.
     */
    inner class ClickHandler {
        fun onCloseClick() {
            dismiss()
        }

        /**
         * The rule dialog opens only when txguize_text is non-empty.
         */
        fun onRuleClick() {
            if (!canClick()) return
            viewModel.withdrawPageData.value?.also {
                if (!TextUtils.isEmpty(it.txguize_text)) {
                    showRuleDialog(it.txguize_text!!)
                }
            }
        }

        fun onRecordClick() {
            if (!canClick()) return
            WithdrawRecordFragment.getInstance()
                .showDialog(activity?.supportFragmentManager)
        }

        fun onAlipaySelected() {
            setPayType(2)
            updatePayTypeView()
        }

        fun onWechatSelected() {
            setPayType(1)
            updatePayTypeView()
        }

        /**
         * The rule is read again from the grid at selectedIndex, which replaces any task chosen
         * from the task list, and the submission uses status 0 so payType goes along.
         */
        fun onConfirmClick() {
            if (!canClick()) return
            if (withdrawAdapter.data.isEmpty()) return
            viewModel.apply {
                this.selectedRule = withdrawAdapter.data[selectedIndex]
                submitWithdraw(0)
            }
        }

    }


    /**
     * Makes the dialog fill the whole screen.
     */
    override fun isFullScreen() = true
}
