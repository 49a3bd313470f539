/*
 * Fragment base that captures mContext in onAttach and the arguments in onCreate and again in
 * onCreateView. It inflates the layout from getLayoutId, and onViewCreated then calls
 * onRestartInstance (only when there is saved state) before initView. A loading dialog is created
 * lazily, reused while the view lives and dropped in onDestroyView. Navigation helpers start
 * activities and apply the left-slide transition on the host activity when one is attached;
 * initData is never called here.
 */
package cn.com.syrabex.tripbus.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.fragment.app.Fragment
import cn.com.syrabex.common.R
import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.common.widget.LoadingDialog

/**
 * @desc: Fragment 基类
 */
abstract class BaseFragment : Fragment(), View.OnClickListener {

    /**
     * Null between onDestroyView and the next onCreateView.
     */
    protected var mBundle: Bundle? = null
    protected lateinit var mInflater: LayoutInflater

    /**
     * Set in onAttach; reading it before attach throws UninitializedPropertyAccessException.
     */
    protected lateinit var mContext: Context

    private var progressDialog: LoadingDialog? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBundle = arguments
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mInflater = inflater
        // onDestroyView dropped the arguments; a view made again from the back stack needs them.
        mBundle = arguments
        // Runs with mInflater and mBundle already set, before the layout is inflated.
        onBeforeCreateView()
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restoration runs before initView, so restored values are in place when the views are set
        // up.
        savedInstanceState?.let(::onRestartInstance)
        initView()
    }

    /**
     * 布局创建之前，初始化变量等事情在此方法处理
     */
    protected open fun onBeforeCreateView() {}

    override fun onDestroyView() {
        super.onDestroyView()
        mBundle = null
        // Nulling the dialog makes the next view create a fresh one.
        if (progressDialog != null) {
            dismissProgressDialog()
            progressDialog = null
        }
    }

    fun showToast(message: String) {
        CustomToast.normal(mContext, message)
    }

    fun showInfoToast(message: String) {
        CustomToast.info(mContext, message)
    }

    fun showErrorToast(message: String) {
        CustomToast.error(mContext, message)
    }

    /**
     * 布局文件id
     * @return
     */
    protected abstract fun getLayoutId(): Int

    /**
     * 恢复保存的状态
     * @param bundle
     */
    protected open fun onRestartInstance(bundle: Bundle) {}

    /**
     * 初始化view
     */
    protected abstract fun initView()

    /**
     * 加载数据的操作
     */
    protected open fun initData() {}


    override fun onClick(v: View?) {
    }


    /**
     * 展示进度
     * @param msg           提示消息
     * @param color         消息颜色
     */
    @JvmOverloads
    protected fun showProgressDialog(
        msg: String,
        @ColorInt color: Int = OutdatedUtils.getColor(
            mContext,
            R.color.base_text
        )
    ) {
        // Reused the same way as in the activity version, but the dialog is shown only while a
        // host activity exists and is not finishing, and when the dialog is not already showing.
        if (progressDialog == null) {
            progressDialog = LoadingDialog(mContext)
            progressDialog!!.setMessage(msg)
            progressDialog!!.setCanceled(false)
            progressDialog!!.setMessageColor(color)          //先在这里加一个参数，来区分加载的颜色
        } else {
            progressDialog!!.setMessage(msg)
            progressDialog!!.setMessageColor(color)
        }
        val activity = activity
        if (activity != null && !activity.isFinishing && !progressDialog!!.isShowing) {
            progressDialog!!.show()
        }
    }

    /**
     * 隐藏进度框
     */
    protected fun dismissProgressDialog() {
        if (null != progressDialog && progressDialog!!.isShowing) progressDialog!!.dismiss()
    }

    /**
     * 显示空布局
     * @param message
     * @return
     */
    protected fun getEmptyView(message: String): View {
        // Uses the fragment's layoutInflater with a null parent, so the root's layout_ attributes
        // are ignored.
        val emptyView =
            layoutInflater.inflate(R.layout.adapter_no_more, null)
        emptyView.findViewById<TextView>(R.id.adapter_no_more_text).text = message
        return emptyView
    }

    /**
     * 窗体跳转
     * @param clazz
     */
    protected fun pushActivity(clazz: Class<*>) {
        startActivity(Intent(context, clazz))
        // The transition is skipped when the fragment has no host activity.
        activity?.overridePendingTransition(
            R.anim.push_left_in,
            R.anim.push_left_out
        )
    }

    /**
     * 窗体跳转
     * @param i
     */
    protected fun pushActivity(i: Intent) {
        startActivity(i)
        activity?.overridePendingTransition(
            R.anim.push_left_in,
            R.anim.push_left_out
        )
    }

    /**
     * 窗体跳转
     * @param i
     * @param code
     */
    protected fun pushActivity(i: Intent, code: Int) {
        // Fragment.startActivityForResult delivers the result to this fragment's onActivityResult.
        startActivityForResult(i, code)
        activity?.overridePendingTransition(
            R.anim.push_left_in,
            R.anim.push_left_out
        )
    }
}
